/*
 * Base of KeyEvent and MouseEvent: adds the time of the input and a set of modifier bits to the
 * component event.
 */
package java.awt.event;

import java.awt.Component;

/**
 * The modifier masks are the old ones, so SHIFT_MASK | CTRL_MASK is 3.
 */
public abstract class InputEvent extends ComponentEvent {
    static final long serialVersionUID = -2482525981698309786L;

    /**
     * Each mask is a distinct bit, so masks combine with | and are tested with &; CTRL_MASK |
     * ALT_MASK is 10.
     */
    public static final int SHIFT_MASK = 1;
    public static final int CTRL_MASK = 2;
    public static final int META_MASK = 4;
    public static final int ALT_MASK = 8;
    public static final int BUTTON1_MASK = 16;
    public static final int ALT_GRAPH_MASK = 32;

    long when;

    int modifiers;

    InputEvent(Component source, int id, long when, int modifiers) {
        super(source, id);
        this.when = when;
        this.modifiers = modifiers;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiers() {
        return modifiers;
    }
}
