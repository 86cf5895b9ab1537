/*
 * Owns the native application and screen frame buffer handles, and a background thread that passes
 * native events to listeners. The handles are created lazily through GimletJNI, with 0 meaning
 * none, and creating the app handle enables GimletDisposer so that dispose runs at shutdown.
 * dispose stops event dispatch before freeing the frame buffer and finalizing the app handle, and
 * clears active; active is private and only dispose writes it, so afterwards the handle getters
 * return 0.
 */
package com.ibm.oti.pbpui;

import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.jni.FbInfo;
import com.ibm.oti.pbpui.jni.GdInfo;
import com.ibm.oti.pbpui.jni.GimletEvent;
import com.ibm.oti.pbpui.jni.GimletJNI;

import java.awt.AWTError;
import java.util.ListIterator;
import java.util.Vector;

public final class GimletSystem {

    private static int hApp = 0;
    private static int hFbScreen = 0;
    private static GimletEventManager eventManager = null;
    private static boolean active = true;

    public static final synchronized void initialize() {
        // The app handle must exist before start, which passes the hApp field straight to native
        // code; ImageFactory is initialised last.
        getNativeAppHandle();
        getNativeFbHandle();
        if (eventManager == null) {
            eventManager = new GimletEventManager();
            eventManager.start();
        }
        ImageFactory.initialize();
    }

    public static final void addGimletEventListener(GimletEventListener listener) {
        // Listener calls before initialize, or after dispose, are silently ignored.
        if (eventManager != null) {
            eventManager.addGimletEventListener(listener);
        }
    }

    public static final void removeGimletEventListener(GimletEventListener listener) {
        if (eventManager != null) {
            eventManager.removeGimletEventListener(listener);
        }
    }

    public static final synchronized void dispose() {
        active = false;
        // Nothing is torn down when no app handle was ever created.
        if (hApp != 0) {
            if (eventManager != null) {
                eventManager.stop();
                eventManager = null;
            }
            if (hFbScreen != 0) {
                GimletJNI.fbFree(hFbScreen);
                hFbScreen = 0;
            }
            GimletJNI.finalize(hApp);
            hApp = 0;
        }
    }

    public static final synchronized int getNativeAppHandle() {
        if (!active) {
            return 0;
        }

        if (hApp == 0) {
            hApp = GimletJNI.initialize();
            // Throws AWTError on native failure, leaving hApp 0 so a later call tries again.
            if (hApp == 0) {
                throw new AWTError("Native initialization failed");
            }
            GimletDisposer.enable();
        }
        return hApp;
    }

    public static final synchronized int getNativeFbHandle() {
        if (!active) {
            return 0;
        }

        if (hFbScreen == 0) {
            // Depends on the app handle, so this may itself create it or throw its AWTError.
            hFbScreen = GimletJNI.fbCreate(getNativeAppHandle(), FbInfo.FB_PHYSICAL, -1, -1);
            if (hFbScreen == 0) {
                throw new AWTError("Screen frame buffer cannot be created");
            }
        }
        return hFbScreen;
    }

    public static GdInfo getNativeGdInfo() {
        return GimletJNI.gdGetInfo(getNativeAppHandle());
    }

    /**
     * Returns false once the system has been disposed, otherwise true.
     */
    public static boolean isActive() {
        return active;
    }

    static final class GimletEventManager implements Runnable {

        private Thread dispatcherThread;
        /**
         * Volatile so the dispatcher loop sees stop clearing it.
         */
        private volatile boolean isRunning;
        private Vector listeners;

		void start() {
			// Throws before any state changes when native event handling cannot start.
			if (!GimletJNI.eventStart(hApp)) {
				throw new AWTError("Native eventloop cannot start");
			}
            isRunning = true;
            dispatcherThread = new Thread(this);
            dispatcherThread.start();
        }

		void stop() {
            isRunning = false;
			GimletJNI.eventStop(hApp);
            if (dispatcherThread != null) {
                try {
                    // hApp is freed after this, so the dispatcher is given time to leave eventGet.
                    // Bounded, because the dispatcher may itself have called System.exit and be
                    // waiting for the shutdown hook that runs this.
                    dispatcherThread.join(500);
                } catch (InterruptedException e) {
                }
            }
            dispatcherThread = null;
            // Clearing under the list lock waits for any dispatch in progress to finish.
            if (listeners != null) {
                synchronized (listeners) {
                    listeners.removeAllElements();
                    listeners = null;
                }
            }
        }

        /**
         * Synchronized on the manager so two first calls cannot each create a list; duplicates are
         * ignored.
         */
        synchronized void addGimletEventListener(GimletEventListener listener) {
            if (listeners == null) {
                listeners = new Vector();
            }
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.addElement(listener);
                }
            }
        }

        void removeGimletEventListener(GimletEventListener listener) {
            if (listeners != null) {
                synchronized (listeners) {
                    listeners.removeElement(listener);
                }
            }
        }

        public void run() {
            while (isRunning) {
                GimletEvent evt = GimletJNI.eventGet(hApp);
                // A local copy, since stop may clear the field meanwhile.
                Vector l = listeners;
                // Every listener sees every event in registration order; the result of handleEvent
                // does not stop delivery, and null events are skipped.
                if (evt != null && l != null) {
                    synchronized (l) {
                        ListIterator li = l.listIterator();
                        while (li.hasNext()) {
                            ((GimletEventListener)li.next()).handleEvent(evt);
                        }
                    }
                }
            }
        }
    }
}
