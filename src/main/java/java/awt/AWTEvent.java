package java.awt;

import java.util.EventObject;

/**
 * The root of the AWT events. The masks select event types for Component.enableEvents and for
 * the AWT event listeners.
 */
public abstract class AWTEvent extends EventObject {
    static final long serialVersionUID = -1825314779160409405L;

    public static final long COMPONENT_EVENT_MASK = 0x01;

    public static final long CONTAINER_EVENT_MASK = 0x02;

    public static final long FOCUS_EVENT_MASK = 0x04;

    public static final long KEY_EVENT_MASK = 0x08;

    public static final long MOUSE_EVENT_MASK = 0x10;

    public static final long MOUSE_MOTION_EVENT_MASK = 0x20;

    public static final long WINDOW_EVENT_MASK = 0x40;

    protected int id;

    public AWTEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public String paramString() {
        return "";
    }

    public String toString() {
        return getClass().getName() + "[" + paramString() + "] on " + source;
    }
}
