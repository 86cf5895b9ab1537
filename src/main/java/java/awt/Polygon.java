package java.awt;

import java.io.Serializable;

/**
 * Polygon is an object that represents a multi-sided polygon in 2D (int)
 * coordinates.
 */
public class Polygon implements Shape, Serializable {

	/**
	 * Version Id for serializable algorithm to make it interoperatable
	 */
	static final long serialVersionUID = -6460061437900069969L;

	/** Array of integer values of all the x coordinates of all the vertices. */
	public int[] xpoints;

	/** Array of integer values of all the y coordinates of all the vertices. */
	public int[] ypoints;

	/** An integer value of the total number of coordinates of all the vertices. */
	public int npoints;

	/** the bounds of polygon. */
	protected Rectangle bounds;

	/** Quantity of allocated pairs of coordinates */
	static final int ARRAY_UNITS = 4;

	/**
	 * Constructs a polygon with the specified number of vertices, and arrays of
	 * integer for all the x and y coordinates for the vertices of the polygon.
	 */

	public Polygon(int[] pointx, int[] pointy, int number) {
		// A negative count fails the same way a negative array size would.
		if (number < 0) {
			throw new NegativeArraySizeException();
		}
		// number may be smaller than the arrays; entries past it are kept but ignored.
		if (number > Math.min(pointx.length, pointy.length)) {
			throw new IndexOutOfBoundsException();
		}
		// The copies keep later changes to the caller's arrays from affecting this polygon.
		xpoints = pointx.clone();
		ypoints = pointy.clone();
		npoints = number;
	}

	public Polygon() {
		// Empty polygon with room for ARRAY_UNITS points before the first growth.
		this(new int[ARRAY_UNITS], new int[ARRAY_UNITS], 0);
	}

	/**
	 * Translates all the vertices of the polygon by x horizontally, and y
	 * vertically.
	 * 
	 * @param x
	 *            the unit to move the Polygon object along the x-axis
	 * @param y
	 *            the unit to move the Polygon object along the y-axis
	 * @see Rectangle
	 */
	public void translate(int x, int y) {
		for (int i = 0; i < npoints; i++) {
			xpoints[i] += x;
			ypoints[i] += y;
		}
		// Shifts the cached bounds too, so they need not be recomputed.
		if (bounds != null) {
			bounds.translate(x, y);
		}
	}

	/**
	 * Construct allocation of polygon coordinates if necessary and add new pair
	 * of coordinates
	 */
	public void addPoint(int x, int y) {
		// Grows by ARRAY_UNITS, e.g. 4 to 8. Each array is checked on its own because the
		// constructor can leave them at different lengths.
		if (npoints == xpoints.length) {
			int tmp[];
			tmp = new int[npoints + ARRAY_UNITS];
			System.arraycopy(xpoints, 0, tmp, 0, npoints);
			xpoints = tmp;
		}
		if (npoints == ypoints.length) {
			int tmp[];
			tmp = new int[npoints + ARRAY_UNITS];
			System.arraycopy(ypoints, 0, tmp, 0, npoints);
			ypoints = tmp;
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;
		if (bounds != null) {
			bounds.add(x, y);
		}
	}

	/**
	 * Returns true if the specified Point is inside the polygon.
	 */
	public boolean contains(Point pt) {
		return contains(pt.x, pt.y);
	}

	/**
	 * Returns true if the specified Point is inside the polygon.
	 */
	public boolean contains(int x, int y) {
		// Points outside the bounding box are rejected without checking the edges.
		if (!getBounds().contains(x, y)) {
			return false;
		}
		int xx1, yy1, xx2, yy2;
		boolean is;
		is = false;
		for (int p1 = 0, p2 = npoints - 1; p1 < npoints; p2 = p1++) {
			xx1 = xpoints[p1];
			yy1 = ypoints[p1];
			xx2 = xpoints[p2];
			yy2 = ypoints[p2];
			// Count the edges that a ray from (x, y) towards +x crosses.
			if ((yy1 > y) != (yy2 > y)
					&& x < xx1 + (double) (xx2 - xx1) * (y - yy1) / (yy2 - yy1)) {
				is = !is;
			}
		}
		return is;
	}

	/** Returns the rectangle surrounding the polygon, computed once */
	public Rectangle getBounds() {
		// Computed once and cached. Direct writes to xpoints or ypoints after that are not
		// reflected.
		if (bounds == null) {
			// An empty polygon gets a fresh zero rectangle, and nothing is cached.
			if (npoints == 0) {
				return new Rectangle(0, 0, 0, 0);
			} else {
				int minx, miny, maxx, maxy;
				minx = xpoints[0];
				miny = ypoints[0];
				maxx = xpoints[0];
				maxy = ypoints[0];

				for (int i = 1; i < npoints; i++) {
					minx = Math.min(xpoints[i], minx);
					miny = Math.min(ypoints[i], miny);
					maxx = Math.max(xpoints[i], maxx);
					maxy = Math.max(ypoints[i], maxy);
				}
				bounds = new Rectangle(minx, miny, maxx - minx, maxy 
						- miny);
			}
		}
		return bounds;
	}
}
