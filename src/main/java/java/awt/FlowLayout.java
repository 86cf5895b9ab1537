/*
 * Lays out a container's visible components left to right in rows, starting a new row when the
 * next component would pass the width left after the insets and a horizontal gap on each side.
 * layoutContainer first sizes each component to its preferred size, then for each finished row
 * calls layoutComponent, which shifts the row by its unused width according to the alignment and
 * centers each component vertically in the row. The minimum and preferred size queries assume all
 * components fit on one row.
 */
package java.awt;

import java.io.Serializable;

public class FlowLayout implements LayoutManager, Serializable {
    static final long serialVersionUID = -7262534875583282631L;

    public static final int LEFT = 0;           // align to left
    public static final int CENTER = 1;         // center components 
    public static final int RIGHT = 2;          // align to right
    
    private static final int DEFAULT_GAP = 5;   // default hgap and vgap
    
    /**
     * Any int is kept; values other than LEFT, CENTER and RIGHT lay out as LEFT.
     */
    private int align;
    /**
     * Used between components and also as a margin inside the left and right insets.
     */
    private int hgap;
    /**
     * Used between rows and below the top inset; the size queries count it above and below the
     * single row.
     */
    private int vgap;

    public FlowLayout(int align, int hgap, int vgap) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public FlowLayout(int align) {
        this(align, DEFAULT_GAP, DEFAULT_GAP);
    }

    public FlowLayout() {
        this(CENTER);
    }

    /**
     * Sums each visible component's width plus one hgap, adds one more hgap and the insets, and
     * takes the tallest height plus the insets and two vgaps. With hgap and vgap 5, no insets,
     * widths 30 and 40 and heights 10 and 20: width 30+5+40+5+5 = 85, height 20+10 = 30.
     */
    private Dimension getLayoutSize(Container container, boolean min) {
        Insets insets = container.getInsets();
        int width = 0;
        int height = 0;

        int n = container.getComponentCount();
        for (int i = 0; i < n; ++i) {
            Component comp = container.getComponent(i);
            if (comp.isVisible()) {
                Dimension d = min ? comp.getMinimumSize() : comp.getPreferredSize();
                width += (d.width + hgap);
                height = Math.max(height, d.height);
            }
        }

        return new Dimension(width + insets.left + insets.right + hgap, height + insets.top + insets.bottom + (vgap << 1));
    }

    /**
     * Places components start to end-1 at their current size; width is the row's unused space,
     * which is negative when one component alone is wider than the row.
     */
    private void layoutComponent(Container container, int x, int y, int width, int height, int start, int end) {
        int xOffset = 0;    // change the component alignment
        switch (align) {
        case LEFT: {
            break;
        }

        case CENTER: {
            xOffset = width >> 1;
            break;
        }

        case RIGHT: {
            xOffset = width;
            break;
        }
        }

        x += xOffset;
        for (int i = start; i < end; ++i) {
            Component comp = container.getComponent(i);
            if (comp.isVisible()) {
                // Centers the component in the row height; the shift rounds toward negative
                // infinity, so an odd difference leaves the extra pixel below.
                int yOffset = (height - comp.getHeight()) >> 1; 
                comp.setBoundsImpl(x, y + yOffset, comp.getWidth(), comp.getHeight(), false);
                x += (comp.getWidth() + hgap);
            }
        }
    }

    public int getAlignment() {
        return align;
    }

    public void setAlignment(int align) {
        this.align = align;
    }

    public int getHgap() {
        return hgap;
    }

    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    public int getVgap() {
        return vgap;
    }

    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(getClass().getName());
        result.append(": [align=");
        result.append(align);
        result.append(", hgap=");
        result.append(hgap);
        result.append(", vgap=");
        result.append(vgap);
        result.append(']');
        return result.toString();
    }

    public void addLayoutComponent(String name, Component comp) {
        // ignore
    }

    public void layoutContainer(Container container) {
        Insets insets = container.getInsets();
        int n = container.getComponentCount();

        int width = 0;      // current accumulative width
        int y = insets.top + vgap;
        int availableWidth = container.getWidth() - (insets.left + insets.right + (hgap << 1)); // width available for components
        int height = 0;     // height of current row
        int start = 0;      // starting of components for current row

        // With availableWidth 100, hgap 5 and three visible components 40 wide, the first two give
        // width 85; the third would reach 125, so the first row is laid out with 15 unused and the
        // third starts a new row with width 40.
        for (int i = 0; i < n; ++i) {
            Component comp = container.getComponent(i);
            if (comp.isVisible()) {
                // always update the component location and size 
                Dimension d = comp.getPreferredSize();
                // Size is set first, keeping the old location, so layoutComponent can read it back
                // through getWidth and getHeight.
                comp.setBoundsImpl(comp.getX(), comp.getY(), d.width, d.height, false);
                
                // The width != 0 test keeps the first component of a row there even when it alone
                // is wider than the row.
                if (width != 0 && width + d.width > availableWidth) {
                    layoutComponent(container, insets.left + hgap, y, availableWidth - width, height, start, i);
                    width = d.width;
                    y += height + vgap;
                    height = d.height;
                    start = i;
                } else {
                    width += (d.width + (width > 0 ? hgap : 0));
                    height = Math.max(height, d.height);
                }
            }
        }
        
        // Lays out the last row, which is still pending when the loop ends; with no visible
        // components it places nothing.
        layoutComponent(container, insets.left + hgap, y, availableWidth - width, height, start, n);
    }

    public Dimension minimumLayoutSize(Container container) {
        return getLayoutSize(container, true);
    }

    public Dimension preferredLayoutSize(Container container) {
        return getLayoutSize(container, false);
    }

    public void removeLayoutComponent(Component comp) {
        // ignore
    }
}
