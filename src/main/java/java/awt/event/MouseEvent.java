/*
 * Reports a pointer action on a component; the id, 500 to 506, names the action, and the fields
 * give where it happened and how often the button was clicked.
 */
package java.awt.event;

import java.awt.Component;

/**
 * x and y are relative to the source component.
 */
public class MouseEvent extends InputEvent {
    static final long serialVersionUID = -991214153494842848L;

    public static final int MOUSE_CLICKED = 500;
    public static final int MOUSE_PRESSED = 501;
    public static final int MOUSE_RELEASED = 502;
    public static final int MOUSE_MOVED = 503;
    public static final int MOUSE_ENTERED = 504;
    public static final int MOUSE_EXITED = 505;
    public static final int MOUSE_DRAGGED = 506;

    int x;

    int y;

    int clickCount;

    /**
     * Set by whoever creates the event; nothing here derives it from the modifiers.
     */
    boolean popupTrigger;

    /**
     * Keeps every argument as given, with no check of range or against the id.
     */
    public MouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount, boolean popupTrigger) {
        super(source, id, when, modifiers);
        this.x = x;
        this.y = y;
        this.clickCount = clickCount;
        this.popupTrigger = popupTrigger;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getClickCount() {
        return clickCount;
    }

    public boolean isPopupTrigger() {
        return popupTrigger;
    }
}
