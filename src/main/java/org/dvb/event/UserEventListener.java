package org.dvb.event;

import java.util.EventListener;

/**
 * Receives the user events it was registered for with the EventManager.
 */
public interface UserEventListener extends EventListener {

    /**
     * Called when a user event matching one of the listener's repositories occurs.
     */
    public void userEventReceived(UserEvent e);
}
