/*
 * Routes native input events to AWT and to DVB user event listeners. Key events become UserEvents
 * and are offered first to an exclusive AWT reservation, then to exclusive DVB listeners; if
 * neither claims them, they go to AWT and to shared DVB listeners. Other events go only to AWT.
 * The two proxies hold the reservation and listener state and must be set through the setters,
 * because handleEvent does nothing while the DVB proxy is null. Listener calls are handed to the
 * DVB proxy as jobs instead of being made directly.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.GimletEventListener;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.jni.GimletEvent;
import com.ibm.oti.pbpui.jni.GimletKeyEventParam;
import com.ibm.oti.pbpui.util.Job;

import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

public final class DVBEventManagerImpl extends EventManager implements GimletEventListener
{
	/**
	 * Wraps one listener call as a Job; doClean drops both references.
	 */
	class UserEventJob implements Job
	{
		UserEventListener listener;
		UserEvent event;

		UserEventJob(UserEventListener l, UserEvent evt)
		{
			listener = l; event = evt;
		}

		public void doJob() throws Throwable
		{
			listener.userEventReceived(event);
		}

		public void doClean(Throwable t)
		{
			listener = null;
			event = null;
		}
	}

	private DVBEventManagerProxy proxyDVB;
	private AWTEventManagerProxy proxyAWT;

	public DVBEventManagerImpl()
	{
		// The platform layer is initialised before this manager registers for native events.
		GimletSystem.initialize();
		GimletSystem.addGimletEventListener(this);
	}

	private UserEvent createUserEvent(GimletEvent nativeEvent)
	{
		GimletKeyEventParam keyEvent = (GimletKeyEventParam)nativeEvent.param;
		long when = System.currentTimeMillis();
		// KEY_TYPED events carry a character, while other key events carry a code and modifiers;
		// the timestamp is taken at conversion, not from the native event.
		return ((nativeEvent.type == KeyEvent.KEY_TYPED) ?
				new UserEvent(this, UserEvent.UEF_KEY_EVENT, keyEvent.getKeyChar(), when) :
				new UserEvent(this, UserEvent.UEF_KEY_EVENT, nativeEvent.type, keyEvent.getKeyCode(),
							  keyEvent.getModifier(), when));
	}

	private boolean isEqualUserEvent(UserEvent evt1, UserEvent evt2)
	{
		// Events match on family, type, code and char; modifiers and timestamp are ignored, so a
		// press with modifiers matches an entry with the same code and none.
		return ((evt1.getFamily() == evt2.getFamily()) && (evt1.getType() == evt2.getType()) &&
				(evt1.getCode() == evt2.getCode()) && (evt1.getKeyChar() == evt2.getKeyChar()));
	}

	private boolean handleUserEventListeners(UserEvent userEvent, Hashtable listeners)
	{
		boolean bHandle = false;
		// The map stays locked for the whole scan. A listener is queued once per matching entry,
		// so duplicate entries across its repositories queue it more than once.
		synchronized (listeners)
		{
			for (Enumeration e = listeners.keys(); e.hasMoreElements(); )
			{
				UserEventListener listener = (UserEventListener)e.nextElement();
				Vector repositories = (Vector)listeners.get(listener);
				for (int i = 0; i < repositories.size(); i++)
				{
					UserEventRepository rep = (UserEventRepository)repositories.elementAt(i);
					UserEvent[] evts = rep.getUserEvent();
					for (int j = 0; j < evts.length; j++)
					{
						if (isEqualUserEvent(evts[j], userEvent))
						{
							proxyDVB.invokeListenerJob(new UserEventJob(listener, userEvent));
							bHandle = true;
						}
					}
				}
			}
		}
		return bHandle;
	}

	private boolean handleExclusiveUserEvent(UserEvent userEvent, GimletEvent nativeEvent)
	{
		// Exclusive DVB listeners apply only while a client holds the exclusive reservation.
		if ((proxyDVB != null) && (proxyDVB.getExclusiveResourceClient() != null))
			return handleUserEventListeners(userEvent, proxyDVB.getExclusiveListeners());
		return false;
	}

	private boolean handleExclusiveAWTEvent(UserEvent userEvent, GimletEvent nativeEvent)
	{
		if ((proxyAWT != null) && (proxyDVB != null))
		{
			// With no AWT exclusive holder, nothing is claimed here.
			if (proxyDVB.getAWTExclusiveResourceClient() == null)
				return false;

			Vector repositories = proxyDVB.getAWTExclusiveRepositories();
			synchronized (repositories)
			{
				for (int j = 0; j < repositories.size(); j++)
				{
					UserEventRepository rep = (UserEventRepository)repositories.elementAt(j);
					UserEvent[] evts = rep.getUserEvent();
					for (int i = 0; i < evts.length; i++)
					{
						if (isEqualUserEvent(evts[i], userEvent))
						{
							// The first matching entry sends the native event to AWT and claims
							// it, whatever AWT returns.
							proxyAWT.handleAWTEvent(nativeEvent);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void setAWTEventManagerProxy(AWTEventManagerProxy proxy)
	{
		proxyAWT = proxy;
	}

	public void setDVBEventManagerProxy(DVBEventManagerProxy proxy)
	{
		proxyDVB = proxy;
	}

	public void removeListeners(ClassLoader classLoader)
	{
		if (proxyDVB != null)
			proxyDVB.removeListeners(classLoader);
	}

	// DVB GimletEventListener
	public boolean handleEvent(GimletEvent nativeEvent)
	{
		if ((nativeEvent != null) && (proxyDVB != null))
		{
			switch (nativeEvent.type)
			{
				case KeyEvent.KEY_TYPED:
				case KeyEvent.KEY_PRESSED:
				case KeyEvent.KEY_RELEASED:
				{
					// The order sets priority: an AWT exclusive match stops DVB exclusive
					// delivery, and either one stops all shared delivery.
					UserEvent userEvent = createUserEvent(nativeEvent);
					// DVB : exclusive AWT VKs,
					// DVB : exclusive DVB VKs
					if (handleExclusiveAWTEvent(userEvent, nativeEvent) ||
						handleExclusiveUserEvent(userEvent, nativeEvent))
					{
						return true;
					}

					// DVB : shared AWT VKs,
					// AWT : AWT VKs
					// DVB : shared DVB VKs
					boolean bHandle = false;
					// In shared delivery both AWT and the shared DVB listeners get the event; it
					// counts as handled if either takes it.
					if (proxyAWT != null)
						bHandle = proxyAWT.handleAWTEvent(nativeEvent);
					if (handleUserEventListeners(userEvent, proxyDVB.getSharedListeners()))
						bHandle = true;
					return bHandle;
				}
				default:
				{
					// Non-key events never reach DVB listeners.
					if (proxyAWT != null)
						return proxyAWT.handleAWTEvent(nativeEvent);
					break;
				}
			}
		}
		// A null event, or any event before a DVB proxy is set, is reported unhandled.
		return false;
	}
}
