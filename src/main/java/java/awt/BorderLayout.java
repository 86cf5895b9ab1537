/*
 * Lays out up to five components, one in each compass slot plus the center; each slot holds a
 * single reference, so adding to an occupied slot replaces the earlier component. Sizes are
 * computed fresh on every call from the visible components' preferred or minimum sizes, and no
 * layout state is cached. layoutContainer first gives north and south the full width, then gives
 * east and west the height left between them, and gives the center whatever remains.
 */
package java.awt;

import java.io.Serializable;

public class BorderLayout implements LayoutManager2, Serializable {
static final long serialVersionUID = -8658291919501921765L;

// constraints
public static final String NORTH = "North";
public static final String SOUTH = "South";
public static final String EAST = "East";
public static final String WEST = "West";
public static final String CENTER = "Center";

private  int hgap = 0;
private  int vgap = 0;
private Component north;
private Component south;
private Component east;
private Component west;
private Component center;

public BorderLayout(int hgap, int vgap){
	this.hgap = hgap;
	this.vgap = vgap;
}

public BorderLayout(){
	this(0, 0);
}

/**
 * The middle row's widths add up, with hgap after west and after east, and its height is the
 * tallest of the three; north and south then widen the result to their own width and stack their
 * heights with vgap. Example with both gaps 5 and no insets: west 50x100 and center 200x150 give
 * width 55+200 = 255 and height 150, and a north of 300x20 then makes it 300 by 150+25 = 175.
 */
private Dimension getLayoutSize(Container parent,boolean isMinSize){
	Insets insets = parent.getInsets();
	Dimension dimensions;
	int width = 0;
	int height = 0;

	if(west != null && west.isVisible()) {
		dimensions = (isMinSize) ? west.getMinimumSize() : west.getPreferredSize();
		width += dimensions.width + hgap;
		height = Math.max(height,dimensions.height);
	}
	if(east != null && east.isVisible()) {
		dimensions = (isMinSize) ? east.getMinimumSize() : east.getPreferredSize();
		width += dimensions.width + hgap;
		height = Math.max(height,dimensions.height);
	}
	if(center != null && center.isVisible()) {
		dimensions = (isMinSize) ? center.getMinimumSize() : center.getPreferredSize();
		width += dimensions.width;
		height = Math.max(height,dimensions.height);
	}
	if(north != null && north.isVisible()) {
		dimensions = (isMinSize) ? north.getMinimumSize() : north.getPreferredSize();
		width = Math.max(width,dimensions.width);
		height += dimensions.height + vgap;
	}
	if(south != null && south.isVisible()) {
		dimensions = (isMinSize) ? south.getMinimumSize() : south.getPreferredSize();
		width = Math.max(width,dimensions.width);
		height += dimensions.height + vgap;
	}

	return new Dimension(width + insets.left + insets.right,
		height + insets.top + insets.bottom);
}

public int getHgap() {
	return hgap;
}

public void setHgap(int thehGap) {
	hgap = thehGap;
}

public int getVgap() {
	return vgap;
}

public void setVgap(int thevGap) {
	vgap = thevGap;
}

public String toString(){
	StringBuffer result = new StringBuffer();
	result.append(this.getClass().getName());
	// Produces for example "java.awt.BorderLayout: [hgap=0, vgap=0]"; getClass reports a
	// subclass's own name.
	result = result.append(": [hgap="); // $NON-NLS-1$
	result = result.append(hgap);
	result = result.append(", vgap="); // $NON-NLS-1$
	result = result.append(vgap);
	result = result.append(']');
	return result.toString();
}

public void addLayoutComponent(Component comp,Object constraints) {
	// A null constraint, and so a null name from the String overload, puts the component in the
	// center.
	if(constraints == null){
		constraints = CENTER;
	}
	if(constraints instanceof String){
		String newConstraint = (String)constraints;
		// Matching ignores case, so "north" and "NORTH" both select the north slot; any other
		// string or a non-String constraint falls through to the exception.
		if(newConstraint.equalsIgnoreCase(CENTER)){
			center = comp;
			return;
		}else if(newConstraint.equalsIgnoreCase(NORTH)){
			north = comp;
			return;
		}else if(newConstraint.equalsIgnoreCase(SOUTH)){
			south = comp;
			return;
		}else if(newConstraint.equalsIgnoreCase(EAST)){
			east = comp;
			return;
		}else if(newConstraint.equalsIgnoreCase(WEST)){
			west = comp;
			return;
		}
	}
	throw new IllegalArgumentException("invalid constraints: " + constraints); // $NON-NLS-1$
}

public float getLayoutAlignmentX(Container target) {
	return 0.5f;
}

public float getLayoutAlignmentY(Container target) {
	return 0.5f;
}

/**
 * There is nothing to clear, since sizes are never cached.
 */
public void invalidateLayout(Container target) {
}

public Dimension maximumLayoutSize(Container target) {
	return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
}
@Override
public void addLayoutComponent(String name, Component   comp) {
	// The arguments are swapped to reach the constraint-based overload, with the name serving as
	// the constraint.
	addLayoutComponent(comp, name);
}
@Override
public void layoutContainer(Container parent) {
	Dimension dimensions = parent.getSize();
	Insets insets = parent.getInsets();

	int top = insets.top;
	int bottom = dimensions.height - insets.bottom;
	int left = insets.left;
	int right = dimensions.width - insets.right;

	// North and south are placed first so that top and bottom shrink before east, west and center
	// take the height left between them.
	if(north != null && north.isVisible()) {
		Dimension size = north.getPreferredSize();
		north.setBoundsImpl(left, top, right - left, size.height, false);
		top += size.height + vgap;
	}
	if(south != null && south.isVisible()) {
		Dimension size = south.getPreferredSize();
		south.setBoundsImpl(left, bottom - size.height, right - left, size.height, false);
		bottom -= size.height + vgap;
	}
	if(east != null && east.isVisible()) {
		Dimension size = east.getPreferredSize();
		east.setBoundsImpl(right - size.width, top, size.width, bottom - top, false);
		right -= size.width + hgap;
	}
	if(west != null && west.isVisible()) {
		Dimension size = west.getPreferredSize();
		west.setBoundsImpl(left, top, size.width, bottom - top, false);
		left += size.width + hgap;
	}
	if(center != null && center.isVisible()) {
		// Center fills what remains after the four edges and their gaps, and its own preferred
		// size is not consulted.
		center.setBoundsImpl(left, top, right - left, bottom - top, false);
	}
}

public Dimension minimumLayoutSize(Container parent) {
	return getLayoutSize(parent,true);
}

public Dimension preferredLayoutSize(Container parent) {
	return getLayoutSize(parent,false);
}
@Override
public void removeLayoutComponent(Component   comp) {
	// Slots are matched by identity, and only the first matching slot is cleared.
	if(comp == center){
		center = null;
	}else if(comp == north){
		north = null;
	}else if(comp == south){
		south = null;
	}else if(comp == east){
		east = null;
	}else if(comp == west){
		west = null;
	}
}

}
