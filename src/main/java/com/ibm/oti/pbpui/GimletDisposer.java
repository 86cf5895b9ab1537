/*
 * Releases resources at JVM shutdown by registering one instance of itself as a shutdown hook.
 * Callers register GimletDisposable objects, and when the hook runs it disposes them, then calls
 * the dispose methods of four factories and finally GimletSystem.
 */
package com.ibm.oti.pbpui;

import com.ibm.oti.pbpui.awt.FontFactory;
import com.ibm.oti.pbpui.awt.GraphicsFactory;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.image.decoder.DecoderFactory;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;

public final class GimletDisposer extends Thread {

    private static GimletDisposer singleton;
    private static Vector disposables;

    public static final synchronized void enable() {
        // The hook is created and registered once, however often enable is called.
        if (singleton == null) {
            singleton = new GimletDisposer();
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    Runtime.getRuntime().addShutdownHook(singleton);
                    return null;
                }
            });
        }
    } /* enable */

    public static final synchronized void addDisposable(GimletDisposable disposable) {
        enable();
        // Null is ignored; the same object added twice is disposed twice.
        if (disposable != null) {
            if (disposables == null) {
                disposables = new Vector();
            }
            disposables.addElement(disposable);
        }
    } /* addDisposable */

    public static final synchronized void removeDisposable(GimletDisposable disposable) {
        if (disposables != null) {
            disposables.removeElement(disposable);
        }
    } /* removeDisposable */

	public void run() {

		if (disposables != null) {
			// Walks backwards, so the last registered object is disposed first.
			for (int i = disposables.size() - 1; i >= 0; i--) {
				((GimletDisposable)disposables.elementAt(i)).dispose();
			}
			disposables.removeAllElements();
		}

		GraphicsFactory.dispose();
        DecoderFactory.dispose();
        ImageFactory.dispose();
		FontFactory.dispose();

        // GimletSystem goes last, after everything else has been disposed.
        GimletSystem.dispose();
        
	} /* run */

} /* GimletDisposer */
