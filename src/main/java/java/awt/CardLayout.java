package java.awt;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A CardLayout is a layout manager that displays one component in a container 
 * and supports strategies to pick which component to show.
 * 
 * @see LayoutManager
 * @see LayoutManager2
 */
public class CardLayout
  implements LayoutManager2, Serializable
{
	static final long serialVersionUID = -4328196481005934313L;
    private int hgap;
    private int vgap;
    private Hashtable tab;

/**
 * Construct a CardLayout object with the specified horizontal and vertical gaps.
 *
 * @param	hgap the horizontal gap
 * @param	vgap the vertical gap
 */
public CardLayout (int hgap, int vgap) {
	this.hgap = hgap;
	this.vgap = vgap;
	tab = new Hashtable ();
}
/**
 * Construct a CardLayout object with no horizontal or vertical gap.
 * 
 * @see #CardLayout(int,int)
 */
public CardLayout () {
	this (0, 0);
}
private Dimension getLayoutSize (Container parent, boolean minimum) {
	Insets insets = parent.getInsets ();
	int width = 0;
	int height = 0;
	int n = parent.getComponentCount ();
	
	for (int i = 0; i < n; i++) {
		/* Use either the minimum or the preferred size of the	component */
		Component c = parent.getComponent (i);
		Dimension d = minimum ? c.getMinimumSize () : c.getPreferredSize ();
		width = Math.max (width, d.width);
		height = Math.max (height, d.height);
	}

	/* Calculate the extra pixels required to accommodate the insets and the horizontal and vertical gaps */
	width = width + insets.left + insets.right + (hgap << 1);
	height = height + insets.top + insets.bottom + (vgap << 1);
	
	return new Dimension(width, height);
}
private void showComponent(Container parent, Component component) {
	Dimension dim = parent.getSize ();
	Insets insets = parent.getInsets ();
	// Every card fills the parent minus the insets and one gap on each side. With a width of 200,
	// left and right insets of 5 and hgap 10, the card gets x = 15 and width 170.
	component.setBoundsImpl (insets.left + hgap, insets.top + vgap, dim.width - insets.left - insets.right - (hgap << 1), dim.height - insets.top - insets.bottom - (vgap << 1), false);
	component.validate ();
	component.setVisibleImpl (true, false);
	// Only the card's own bounds are repainted.
	parent.redrawImpl (true, component.getBounds ());
}
/**
 * Return the horizontal gap.
 *
 * @return	the horizontal gap
 */
public int getHgap() {
	return hgap;
}
/**
 * Set the horizontal gap to the specified value.
 *
 * @param	hgap the horizontal gap
 */
public void setHgap(int hgap) {
	this.hgap = hgap;
}
/**
 * Return the vertical gap.
 *
 * @return	the vertical gap between components
 */
public int getVgap() {
	return vgap;
}
/**
 * Set the vertical gap to the specified value.
 * 
 * @param	vgap the vertical gap
 */
public void setVgap(int vgap) {
	this.vgap = vgap;
}
/**
 * Flip to the first card in the specified container.
 * @param	parent the container for which to flip components
 */
public void first(Container parent) {
	int i, n = parent.getComponentCount();
	// Starts at 1 so that card 0, which is about to be shown, is never hidden first.
	for (i = 1; i < n; i++)
		parent.getComponent(i).setVisibleImpl(false, false);
	if (n > 0) showComponent(parent, parent.getComponent(0));
}
/**
 * Flip to the last card in the specified container.
 * @param	parent the container for which to flip components
 */
public void last(Container parent) {
	int i, n = parent.getComponentCount();
	for (i = 0; i < n - 1; i++)
		parent.getComponent(i).setVisibleImpl(false, false);
	if (n > 0) showComponent(parent, parent.getComponent(n - 1));
}
/**
 * Flip to the next card in the specified container.
 * 
 * @param	parent the container for which to flip components
 */
public void next(Container parent) {
	int i, n = parent.getComponentCount();
	for (i = 0; i < n; i++) {
		Component c = parent.getComponent(i);
		if (c.isVisible()) {
			c.setVisibleImpl(false, false);
			// Wraps around: with three cards and index 2 visible, index 0 is shown. Only the first
			// visible card found is hidden. When no card is visible, nothing changes.
			showComponent(parent, parent.getComponent (i == n - 1 ? 0 : i + 1));
			return;
		}
	}
}
/**
 * Flip to the previous card in the specified container.
 * @param	parent the container for which to flip components
 */
public void previous(Container parent) {
	int i, n = parent.getComponentCount();
	for	(i = 0; i < n; i++) {
		Component c = parent.getComponent (i);
		if (c.isVisible()) {
			c.setVisibleImpl(false, false);
			// Wraps around the other way: from index 0 it goes to index n - 1.
			showComponent(parent, parent.getComponent(i == 0 ? n - 1 : i - 1));
			return;
		}
	}
}
/**
 * Display the component with the specified name.
 *
 * @param	parent the container for which to show components
 * @param	name the name of the component to be made visible
 */
public void show(Container parent, String name) {
	Component c;
	// An unknown name leaves every card as it is.
	if ((c = (Component) tab.get(name)) != null) {
		int i, n = parent.getComponentCount ();
		for (i = 0; i < n; i++) {
			Component cp = parent.getComponent(i);
			if (cp != c) cp.setVisibleImpl (false, false);
		}
		showComponent(parent, c);
	}
}
/**
 * Return a string representing this object.
 * This is useful mainly for debugging.
 *
 * @return	a string representing this object
 */
public String toString() {
	StringBuffer sb = new StringBuffer ();
	sb.append (getClass ().getName ());
	sb.append (": [hgap=");
	sb.append (hgap);
	sb.append (", vgap=");
	sb.append (vgap);
	sb.append (']');
	return sb.toString ();
}
/**
 * Add the specified component to the layout. The constraints object is required to be a string.
 *
 * @param	component the component to be added to the layout
 * @param	constraints an object defining the layout constraint for the component
 */
public void addLayoutComponent(Component component, Object constraints) {
	if (constraints instanceof String) {
		// Only the first component registered becomes visible and every later one starts hidden,
		// so a single card shows after several adds. A name that is already in use is remapped to
		// the new component; the old component stays in the parent.
		component.setVisibleImpl(tab.size() == 0, false);
		tab.put(constraints, component);
	} else
		throw new IllegalArgumentException(new StringBuffer("invalid constraints: ").append (constraints).toString());
}
/**
 * Returns the alignment along the x axis.
 *
 * @param target the container
 * @return X axis alignment preference
 */
public float getLayoutAlignmentX(Container target) {
	return 0.5f;
}
/**
 * Returns the alignment along the y axis.
 *
 * @param	target the container
 * @return Y axis alignment preference
 */
public float getLayoutAlignmentY(Container target) {
	return 0.5f;
}
/**
 * Invalidate the layout.
 *
 * @param	target the container
 */
public void invalidateLayout(Container target) {
}
/**
 * Return maximum dimensions for this layout given the components in the specified target container. 
 *
 * @param target the container
 * @return Maximum dimension required for the layout of the container
 */
public Dimension maximumLayoutSize (Container target) {
	// The maximum is the screen size, whatever the children are.
	return Toolkit.getDefaultToolkit ().getScreenSize ();
}
/**
 * Adds the specified component with the specified name to the layout.
 *
 * @param	name the component name
 * @param	component the component
 */
public void addLayoutComponent(String name, Component component) {
	addLayoutComponent(component, name);
}

public void layoutContainer(Container parent) {
	boolean anyVisible = false;	
	Dimension dim = parent.getSize ();
	Insets insets = parent.getInsets ();
	int n = parent.getComponentCount ();

	for	(int i = 0; i < n; i++) {
		Component c = parent.getComponent(i);
		if (c.isVisible()) anyVisible = true;
		c.setBoundsImpl(insets.left + hgap, insets.top + vgap, dim.width - insets.left - insets.right - (hgap  << 1), dim.height - insets.top - insets.bottom - (vgap << 1), false);
	}
	// All cards get the same bounds, hidden ones included. If none is visible, the first one is
	// shown.
	if (anyVisible == false && n > 0)
		parent.getComponent(0).setVisibleImpl(true, false);
}
/**
 * Return the minimum dimensions needed to layout the components contained in the specified target container.
 * 
 * @param	parent the component which needs to be laid out 
 * @return the minimum dimensions to lay out the subcomponents of the specified container
 */
public Dimension minimumLayoutSize(Container parent) {
	return getLayoutSize(parent, true /* Get the minimum size of the components */ );
}
/**
 * Return the preferred dimensions for this layout given the components in the specified target container.
 *
 * @param	parent the component which needs to be laid out 
 * @return the preferred dimensions to lay out the subcomponents of the specified container
 */
public Dimension preferredLayoutSize(Container parent) {
	return getLayoutSize(parent, false /* Get the preferred size of the components */ );
}
/**
 * Remove the specified component.
 *
 * @param	component the component to be removed
 */
public void removeLayoutComponent(Component component) {
	// A visible card is flipped away from before it is unmapped, so the container still shows a
	// card. Container.remove calls this while the component is still in the child array and still
	// has its parent. If it is the only card, next shows it again.
	if (component.isVisible()) {
		Container parent = component.getParent();
		if (parent != null) next(parent);
	}
	Enumeration keys = tab.keys();
	while (keys.hasMoreElements()) {
		String key = (String)keys.nextElement();
		// Components are compared by identity, and only the first matching name is removed. A
		// component added under two names keeps its other entry.
		if (tab.get(key) == component) {
			tab.remove(key);
			return;
		}
	}
}
}
