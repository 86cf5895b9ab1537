package java.awt.event;

import java.awt.AWTEvent;
import java.util.EventListener;

/**
 * Receives every dispatched event of the types selected when it was added to the toolkit.
 */
public interface AWTEventListener extends EventListener {
    public void eventDispatched(AWTEvent event);
}
