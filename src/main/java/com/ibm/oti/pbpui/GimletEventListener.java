package com.ibm.oti.pbpui;

import com.ibm.oti.pbpui.jni.GimletEvent;

/**
 * Called on the dispatcher thread while the listener list is locked. Every listener sees each
 * event, whatever earlier ones return.
 */
public interface GimletEventListener {
    /**
     * return true if the event is consumed, otherwise return false
     * @param evt
     * @return
     */
    public boolean handleEvent(GimletEvent evt);
}
