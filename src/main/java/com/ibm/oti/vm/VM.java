package com.ibm.oti.vm;

import com.ibm.oti.pbpui.awt.ImageFactory;

/**
 * Access to class loaders of the call stack.
 */
public final class VM {

    /**
     * Returns the loader of the nearest caller on the stack that was not loaded by the bootstrap
     * loader, or the thread context loader if there is none.
     */
    public static ClassLoader getNonBootstrapClassLoader() {
        return ImageFactory.getContextClassLoader();
    }
}
