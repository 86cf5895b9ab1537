package com.ibm.oti.xlet;

import com.ibm.oti.pbpui.awt.impl.DVBEventManagerImpl;
import com.ibm.oti.xlet.ixc.IxcRegistryImpl;

import javax.microedition.xlet.ixc.IxcRegistry;

import org.dvb.event.EventManager;

/**
* Xlet State 
**/
public abstract class XletState {

	// singletons
	static final XletState_Loaded XLET_STATE_LOADED = new XletState_Loaded();
	/**
	 * These states hold no per-Xlet data, so every application shares them and states are compared
	 * with ==.
	 */
	static final XletState_Paused XLET_STATE_PAUSED = new XletState_Paused();
	static final XletState_Active XLET_STATE_ACTIVE = new XletState_Active();
	static final XletState_Destroyed XLET_STATE_DESTROYED = new XletState_Destroyed();

	/**
	 * Return the initial state for an XletApplication
	 */
	public static XletState start() {
		return XLET_STATE_LOADED;
	}

	/**
	 * Enter a new state for an XletApplication
	 */
	public void enter(XletApplication app) {
		// This only records the state. It sends no listener notification.
		app.setXletState(this);
	}

	//
	// Handle XletApplication events.  This will lead to state
	// transitions.
	//

	public void eventXletInitialized(XletApplication app) {
		// The defaults reject transitions. Subclasses allow Loaded to Paused on init, Paused to
		// Active on start, and Active to Paused on pause or notifyPaused.
		throw new RuntimeException("Invalid Xlet state transition. From state '" + toString() + "' with event 'XletInitialized");
	}

	public void eventXletStarted(XletApplication app) {
		throw new RuntimeException("Invalid Xlet state transition. From state '" + toString() + "' with event 'XletStarted");
	}

	public void eventXletPaused(XletApplication app) {
		throw new RuntimeException("Invalid Xlet state transition. From state '" + toString() + "' with event 'XletPaused");
	}

	public void eventXletDestroyed(XletApplication app, boolean expunge) {
		// Destroy is accepted from every state except Destroyed, which ignores it.
		XLET_STATE_DESTROYED.enter(app);
	}

	/**
	 * This method is called if the Xlet threw an XletStateChangeException while processing 
	 * an Xlet command.
	 */
	public void eventXletStateChangeException(XletApplication app, int cmd, String errmsg) {
		// unless a conditional destroy was refused, destroy the Xlet
		if (cmd != XletCommandPipe.XLET_DESTROY) {
			// A refused conditional destroy leaves the state unchanged. Any other refusal forces
			// an unconditional destroy.
			app.destroyXlet(true);
		}
	}

	/**
	 * This method is called if two possible events occur:
	 *	1) an unrecognized exception or runtime error occurs while 
	 *		processing an Xlet command (startXlet, InitXlet, PauseXlet)
	 *	2) an exception is thrown by Xlet in its destroyXlet method.
	 */
	public void eventXletError(XletApplication app, int cmd, String errmsg) {
		// A failed destroy command is still recorded as Destroyed before the unconditional destroy
		// request.
		if (cmd == XletCommandPipe.XLET_DESTROY || cmd == XletCommandPipe.XLET_DESTROY_UNCONDITIONAL) {
			XLET_STATE_DESTROYED.enter(app);
		}
		app.destroyXlet(true);
	}

	public void eventXletCalledNotifyPaused(XletApplication app) {
		throw new RuntimeException("Invalid Xlet state transition. From state '" + toString() + "' with event 'XletCalledNotifyPaused");
	}

	public void eventXletCalledNotifyDestroyed(XletApplication app) {
		XLET_STATE_DESTROYED.enter(app);
	}

	public abstract String toString();

	//
	// Utility classes for each state.
	//

	private static class XletState_Loaded extends XletState {
		public String toString() {
			return "Loaded";
		}

		public void eventXletInitialized(XletApplication app) {
			XLET_STATE_PAUSED.enter(app);
		}
	}

	private static class XletState_Paused extends XletState {
		public String toString() {
			return "Paused";
		}

		public void eventXletCalledNotifyPaused(XletApplication app) {
			// During startXlet we are paused.  If we get a notifyPaused
			// stay paused and wait.
		}

		public void eventXletStarted(XletApplication app) {
			XLET_STATE_ACTIVE.enter(app);
		}
		
		/*
		 * An XletStateChangeException thrown by startXlet() leaves the Xlet
		 * in the Paused state, since it wasn't able to start.
		 */
		public void eventXletStateChangeException(XletApplication app, int cmd, String errmsg) {
			// A refused startXlet keeps the Xlet Paused rather than destroying it.
			if (cmd == XletCommandPipe.XLET_START) {
				return;
			} else {
				super.eventXletStateChangeException(app, cmd, errmsg);
			}
		}
	}

	private static class XletState_Active extends XletState {
		public String toString() {
			return "Active";
		}

		public void eventXletPaused(XletApplication app) {
			XLET_STATE_PAUSED.enter(app);
		}

		public void eventXletCalledNotifyPaused(XletApplication app) {
			XLET_STATE_PAUSED.enter(app);
		}
	}

	private static class XletState_Destroyed extends XletState {
		public String toString() {
			return "Destroyed";
		}

		public void enter(XletApplication app) {
			// Registry bindings and DVB event registrations for this Xlet are released before the
			// state is recorded.
			IxcRegistryImpl reg = (IxcRegistryImpl)IxcRegistry.getRegistry(app);
			reg.unbindAllForXletContext();
			((DVBEventManagerImpl)EventManager.getInstance()).removeListeners(app.getClassLoader());
			super.enter(app);
		}

		public void eventXletDestroyed(XletApplication app, boolean expunge) {
			// this is a dead state, ignore any incoming events
		}

		public void eventXletStateChangeException(XletApplication app, int cmd, String errmsg) {
			// this is a dead state, ignore any incoming events
		}

		public void eventXletError(XletApplication app, int cmd, String errmsg) {
			// this is a dead state, ignore any incoming events
		}

		public void eventXletCalledNotifyDestroyed(XletApplication app) {
			// this is a dead state, ignore any incoming events
		}
	}
}
