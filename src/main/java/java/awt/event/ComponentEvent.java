/*
 * Reports that a component moved, was resized, was shown or was hidden; the id, 100 to 103, tells
 * which.
 */
package java.awt.event;

import java.awt.AWTEvent;
import java.awt.Component;

public class ComponentEvent extends AWTEvent {
    static final long serialVersionUID = 8101406823902992965L;

    public static final int COMPONENT_MOVED = 100;
    public static final int COMPONENT_RESIZED = 101;
    public static final int COMPONENT_SHOWN = 102;
    public static final int COMPONENT_HIDDEN = 103;

    public ComponentEvent(Component source, int id) {
        super(source, id);
    }

    /**
     * Returns the source cast back to the Component the constructor received.
     */
    public Component getComponent() {
        return (Component) source;
    }
}
