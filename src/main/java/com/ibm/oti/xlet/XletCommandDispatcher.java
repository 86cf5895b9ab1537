package com.ibm.oti.xlet;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletStateChangeException;

/**
 * Dispatch Xlet commands.  
 * This class reads commands from a command pipe and dispatches them to an Xlet,
 * updating the state of its Xlet Application.
*/
public class XletCommandDispatcher implements Runnable {
	/** 
	 * The Xlet to which commands must be dispatched.
	 */
	private Xlet xlet;
	/** 
	 * The Xlet Application describing this Xlet, providing access to the 
	 * Xlet state information.
	 */
	private XletApplication xletApplication;
	/**
	 * Pipe from which the Xlet commands are read.
	 */
	private XletCommandPipe commandPipe;

	/**
	 * Constructor
	 *
	 * @param xlet The Xlet to which commands are dispatched.
	 * @param xletApplication The Xlet Application Object
	 * @param commandPipe The object used to synchronize Xlet method dispatch.
	 */
	public XletCommandDispatcher(Xlet xlet, XletApplication xletApplication, XletCommandPipe commandPipe) {
		this.xlet = xlet;
		this.xletApplication = xletApplication;
		this.commandPipe = commandPipe;
	}

	/**
	 * Start execution of dispatching commands
	 */
	public void run() {
		// This never returns. Commands run one at a time on this thread, so the Xlet's lifecycle
		// methods are never called concurrently.
		while (true) {
			dispatchCommand();
		}
	}

	/**
	 * Dispatch an Xlet command
	 */
	private void dispatchCommand() {
		int cmd = commandPipe.readCommand();

		try {
			switch (cmd) {
				case XletCommandPipe.XLET_INIT:
					// A command that does not fit the current state is dropped without effect,
					// e.g. START while still Loaded.
					if (xletApplication.getXletState() == XletState.XLET_STATE_LOADED) {
						xlet.initXlet(xletApplication);
						// The state is read again after the call because the Xlet may have changed
						// it meanwhile. An event invalid from that state throws and ends in
						// eventXletError.
						xletApplication.getXletState().eventXletInitialized(xletApplication);
					}
					break;
				case XletCommandPipe.XLET_START:
					if (xletApplication.getXletState() == XletState.XLET_STATE_PAUSED) {
						xlet.startXlet();
						xletApplication.getXletState().eventXletStarted(xletApplication);
					}
					break;
				case XletCommandPipe.XLET_PAUSE:
					if (xletApplication.getXletState() == XletState.XLET_STATE_ACTIVE) {
						xlet.pauseXlet();
						xletApplication.getXletState().eventXletPaused(xletApplication);
					}
					break;
				case XletCommandPipe.XLET_DESTROY:
					if (xletApplication.getXletState() != XletState.XLET_STATE_DESTROYED) {
						xlet.destroyXlet(false);
						xletApplication.getXletState().eventXletDestroyed(xletApplication, false);
					}
					break;
				case XletCommandPipe.XLET_DESTROY_UNCONDITIONAL:
					if (xletApplication.getXletState() != XletState.XLET_STATE_DESTROYED) {
						try {
							xlet.destroyXlet(true);
						} catch (XletStateChangeException ignored) {}
						xletApplication.getXletState().eventXletDestroyed(xletApplication, true);
					}
					break;
				default:
					// Unknown commands are caught below and reported through eventXletError.
					throw new RuntimeException("Invalid Xlet command: " + cmd);
			}
		} catch (XletStateChangeException ex) {
			// Exceptions are handled here so the dispatch loop keeps running.
			xletApplication.getXletState().eventXletStateChangeException(xletApplication, cmd, ex.toString());
		} catch (Throwable ex) {
			xletApplication.getXletState().eventXletError(xletApplication, cmd, ex.toString());
		}
	}

}
