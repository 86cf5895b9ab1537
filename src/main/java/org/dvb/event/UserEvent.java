/*
 * An immutable record of one key event: type, code, character, family, modifiers and timestamp.
 * The two public constructors fill in the fields that do not apply to their kind of event.
 */
package org.dvb.event;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.EventObject;

public class UserEvent extends EventObject
    implements Serializable
{
    static final long serialVersionUID = -3375612132960107639L;

    public static final int UEF_KEY_EVENT = 1;

    int keyType;
    int keyCode;
    char keyChar;
    int family;
    int modifiers;
    long when;
    
    public UserEvent(Object source, int family, char keyChar, long when)
    {
        // A typed character carries code 0 and no modifiers.
        this(source, family, KeyEvent.KEY_TYPED, 0, keyChar, 0, when);
    }

    public UserEvent(Object source, int family, int keyType,
        int keyCode, int modifiers, long when)
    {
        // Pressed or released keys carry CHAR_UNDEFINED as their character.
        this(source, family, keyType, keyCode,
             KeyEvent.CHAR_UNDEFINED, modifiers, when);
    }

    UserEvent(Object source, int family, int keyType,
        int keyCode, char keyChar, int modifiers, long when)
    {
        super(source);
        this.family = family;
        this.keyType = keyType;
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.modifiers = modifiers;
        this.when = when;
    }

    public int getCode() {
        return keyCode;
    }

    public int getFamily() {
        return family;
    }

    public char getKeyChar() {
        return keyChar;
    }
    
    public int getModifiers() {
        return modifiers;
    }

    public int getType() {
        return keyType;
    }

    public long getWhen() {
        return when;
    }

    /**
     * The four modifier tests each check one bit of the InputEvent mask constants in modifiers.
     */
    public boolean isAltDown() {
        return (modifiers & InputEvent.ALT_MASK) != 0;
    }

    public boolean isControlDown() {
        return (modifiers & InputEvent.CTRL_MASK) != 0;
    }

    public boolean isMetaDown() {
        return (modifiers & InputEvent.META_MASK) != 0;
    }

    public boolean isShiftDown() {
        return (modifiers & InputEvent.SHIFT_MASK) != 0;
    }

	/**
	 * Every field must match, the timestamp included, and the source is compared by identity. Two
	 * presses of the same key at different times are therefore unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof UserEvent) {
			UserEvent userEvent = (UserEvent)obj;
			return (getType() == userEvent.getType() &&
			        getCode() == userEvent.getCode() &&
			        getKeyChar() == userEvent.getKeyChar() &&
			        getFamily() == userEvent.getFamily() &&
			        getModifiers() == userEvent.getModifiers() &&
			        getWhen() == userEvent.getWhen() &&
			        getSource() == userEvent.getSource());
		}
		return false;
	}
}
