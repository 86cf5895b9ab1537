/*
 * Reports window lifecycle and activation changes as ids 200 to 206 on a ComponentEvent whose
 * source is a Window; getWindow returns that source and paramString turns the id into a name for
 * debugging.
 */
package java.awt.event;

import com.ibm.oti.pbpui.util.Util;

import java.awt.Window;

public class WindowEvent extends ComponentEvent {
    static final long serialVersionUID = -1567959133147912127L;

    /**
     * WINDOW_FIRST and WINDOW_LAST match the lowest and highest named ids, so the range is
     * contiguous with seven values.
     */
    public static final int WINDOW_FIRST = 200;
    public static final int WINDOW_OPENED = 200;
    public static final int WINDOW_CLOSING = 201;
    public static final int WINDOW_CLOSED = 202;
    public static final int WINDOW_ICONIFIED = 203;
    public static final int WINDOW_DEICONIFIED = 204;
    public static final int WINDOW_ACTIVATED = 205;
    public static final int WINDOW_DEACTIVATED = 206;
    public static final int WINDOW_LAST = 206;

    public WindowEvent(Window source, int id) {
        super(source, id);
    }

    public Window getWindow() {
        // The cast relies on the source having been supplied as a Window through the constructor.
        return (Window) getSource();
    }

    public String paramString() {
        StringBuffer result = new StringBuffer();

        // Cases run in name order rather than numeric order; ids outside 200 to 206, such as 207,
        // reach the default and print as WINDOW[...] in hex.
        switch (id) {
        case WINDOW_ACTIVATED:
            result.append("WINDOW_ACTIVATED");
            break;
        case WINDOW_CLOSED:
            result.append("WINDOW_CLOSED");
            break;
        case WINDOW_CLOSING:
            result.append("WINDOW_CLOSING");
            break;
        case WINDOW_DEACTIVATED:
            result.append("WINDOW_DEACTIVATED");
            break;
        case WINDOW_DEICONIFIED:
            result.append("WINDOW_DEICONIFIED");
            break;
        case WINDOW_ICONIFIED:
            result.append("WINDOW_ICONIFIED");
            break;
        case WINDOW_OPENED:
            result.append("WINDOW_OPENED");
            break;
        default:
            result.append("WINDOW[");
            result.append(Util.toHexString(id));
            result.append(']');
            break;
        }
        return result.toString();
    }
}
