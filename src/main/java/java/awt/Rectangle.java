package java.awt;

import java.io.Serializable;

/**
 * An area given by its top-left corner, width and height. A width or height of zero or less
 * makes it empty.
 */
public class Rectangle implements Shape, Serializable {
    static final long serialVersionUID = -4345857070255674764L;

    public int x;

    public int y;

    public int width;

    public int height;

    public Rectangle() {
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(Rectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    /** A rectangle at (0,0) of the given size. */
    public Rectangle(Dimension d) {
        this(0, 0, d.width, d.height);
    }

    /** Returns a new copy of this rectangle. */
    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /** True if (px,py) lies inside; the right and bottom edges are outside. */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** True if both rectangles are non-empty and share at least one pixel. */
    public boolean intersects(Rectangle r) {
        return !isEmpty() && !r.isEmpty() && r.x < x + width && x < r.x + r.width && r.y < y + height
                && y < r.y + r.height;
    }

    /**
     * Returns the common area, never null. Disjoint rectangles give a negative width or height,
     * so the result is then empty.
     */
    public Rectangle intersection(Rectangle r) {
        int x1 = Math.max(x, r.x);
        int y1 = Math.max(y, r.y);
        return new Rectangle(x1, y1, Math.min(x + width, r.x + r.width) - x1, Math.min(y + height, r.y + r.height) - y1);
    }

    /** Returns the smallest rectangle containing both. (0,0,10,10) and (20,0,10,10) give (0,0,30,10). */
    public Rectangle union(Rectangle r) {
        int x1 = Math.min(x, r.x);
        int y1 = Math.min(y, r.y);
        return new Rectangle(x1, y1, Math.max(x + width, r.x + r.width) - x1, Math.max(y + height, r.y + r.height) - y1);
    }

    /** Grows this rectangle to the smallest one that also contains the point (newx,newy). */
    public void add(int newx, int newy) {
        int x1 = Math.min(x, newx);
        int y1 = Math.min(y, newy);
        width = Math.max(x + width, newx) - x1;
        height = Math.max(y + height, newy) - y1;
        x = x1;
        y = y1;
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Rectangle) {
            Rectangle r = (Rectangle) obj;
            return r.x == x && r.y == y && r.width == width && r.height == height;
        }
        return false;
    }

    public int hashCode() {
        return x ^ (y * 37) ^ (width * 43) ^ (height * 47);
    }

    public String toString() {
        return getClass().getName() + "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
