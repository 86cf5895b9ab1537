/*
 * Stores the four border widths of a container in public, freely mutable fields.
 */
package java.awt;

import java.io.Serializable;

/**
 * The borders of a container, in pixels.
 */
public class Insets implements Serializable {
    static final long serialVersionUID = -2272572637695466749L;

    public int top;

    public int left;

    public int bottom;

    public int right;

    /**
     * The order is top, left, bottom, right, which is not clockwise.
     */
    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
