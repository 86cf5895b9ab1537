/*
 * Describes a request to paint or update part of a component: the event id picks PAINT or UPDATE,
 * an optional rectangle marks the area, and paramString renders both for debugging.
 */
package java.awt.event;

import com.ibm.oti.pbpui.util.Util;

import java.awt.Component;
import java.awt.Rectangle;

public class PaintEvent extends ComponentEvent {
    static final long serialVersionUID = 1267492026433337593L;

    /**
     * PAINT_FIRST and PAINT_LAST equal PAINT and UPDATE, so the id range holds just 800 and 801.
     */
    public static final int PAINT_FIRST = 800;
    public static final int PAINT = 800;
    public static final int UPDATE = 801;
    public static final int PAINT_LAST = 801;

    /**
     * Kept as the reference passed in and may be null, in which case paramString leaves the
     * rectangle out.
     */
    private Rectangle updateRect;

    public PaintEvent(Component c, int id, Rectangle r) {
        super(c, id);
        updateRect = r;
    }

    public Rectangle getUpdateRect() {
        return updateRect;
    }

    public void setUpdateRect(Rectangle r) {
        updateRect = r;
    }

    public String paramString() {
        StringBuffer result = new StringBuffer();

        switch (id) {
        case PAINT:
            result.append("PAINT");
            break;
        case UPDATE:
            result.append("UPDATE");
            break;
        default:
            result.append("PAINT[");
            result.append(Util.toHexString(id));
            result.append(']');
            break;
        }

        if (updateRect != null) {
            result.append(", updateRect: ");
            result.append(updateRect.toString());
        }

        return result.toString();
    }
}
