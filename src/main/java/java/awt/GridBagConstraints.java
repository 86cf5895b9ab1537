package java.awt;

import java.io.Serializable;

/**
 * Where and how GridBagLayout places one component.
 */
public class GridBagConstraints implements Cloneable, Serializable {
    static final long serialVersionUID = -1000070633030801713L;

    /** gridx/gridy: after the previous component; gridwidth/gridheight: up to the last one. */
    public static final int RELATIVE = -1;

    /** gridwidth/gridheight: the last component of its row or column. */
    public static final int REMAINDER = 0;

    /** fill values. */
    public static final int NONE = 0;
    public static final int BOTH = 1;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 3;

    /** anchor values. */
    public static final int CENTER = 10;
    public static final int NORTH = 11;
    public static final int NORTHEAST = 12;
    public static final int EAST = 13;
    public static final int SOUTHEAST = 14;
    public static final int SOUTH = 15;
    public static final int SOUTHWEST = 16;
    public static final int WEST = 17;
    public static final int NORTHWEST = 18;

    public int gridx = RELATIVE;
    public int gridy = RELATIVE;
    public int gridwidth = 1;
    public int gridheight = 1;
    public double weightx;
    public double weighty;
    public int anchor = CENTER;
    public int fill = NONE;
    public Insets insets = new Insets(0, 0, 0, 0);
    public int ipadx;
    public int ipady;

    /** Working values written by GridBagLayout while it computes a layout. */
    int tempX;
    int tempY;
    int tempWidth;
    int tempHeight;
    int minWidth;
    int minHeight;

    /** Returns a copy with its own insets. */
    public Object clone() {
        try {
            GridBagConstraints c = (GridBagConstraints) super.clone();
            c.insets = new Insets(insets.top, insets.left, insets.bottom, insets.right);
            return c;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            return null;
        }
    }
}
