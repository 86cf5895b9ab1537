/*
 * Signals that a text value changed; the single defined id is 900, and paramString prints its name
 * or, for any other id, a hex-tagged fallback.
 */
package java.awt.event;

import com.ibm.oti.pbpui.util.Util;

import java.awt.AWTEvent;

public class TextEvent extends AWTEvent {
    static final long serialVersionUID = 6269902291250941179L;

    public static final int TEXT_FIRST = 900;
    public static final int TEXT_VALUE_CHANGED = 900;
    public static final int TEXT_LAST = 900;

    public TextEvent(Object source, int id) {
        super(source, id);
    }

    public String paramString() {
        StringBuffer result = new StringBuffer();

        // An id such as 901 prints as TEXT[...] with the id formatted by Util.toHexString.
        if (id == TEXT_VALUE_CHANGED) {
            result.append("TEXT_VALUE_CHANGED");
        } else {
            result.append("TEXT[");
            result.append(Util.toHexString(id));
            result.append(']');
        }
        return result.toString();
    }
}
