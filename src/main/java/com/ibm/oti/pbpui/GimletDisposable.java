/*
 * Implemented by objects that GimletDisposer disposes at JVM shutdown.
 */
package com.ibm.oti.pbpui;

public interface GimletDisposable {

    public void dispose();

}
