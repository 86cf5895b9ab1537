package com.ibm.oti.xlet;

/**
 * Notified by the XletApplicationManager, on the caller's thread, when Xlets are added or
 * removed and when an Xlet changes state.
 */
public interface XletListener {

    /**
     * The Xlet Application was added to the list of current Xlets.
     */
    public void xletAdded(XletApplication app);

    /**
     * The Xlet Application was removed; next is the Xlet that should get the focus.
     */
    public void xletRemoved(XletApplication app, XletApplication next);

    /**
     * The Xlet Application entered newState.
     */
    public void xletStateChanged(XletApplication app, XletState newState);
}
