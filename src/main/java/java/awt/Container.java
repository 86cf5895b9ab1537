/*
 * Keeps an ordered list of child components for a container and handles adding, removing,
 * hit-testing, layout, painting and serialization of that list. The children live in the first
 * ncomponents slots of the component array. addImpl and remove(int) keep that array, the
 * children's parent links and the layout manager in step, then fire a ContainerEvent through
 * processEvent. validateTree runs the layout manager before validating children and then redraws
 * the container. paintComponents draws children from the highest index down, so lower-indexed
 * children end up on top.
 */
package java.awt;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.awt.impl.DVBGraphicsImpl;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Container is a generic component that can contain other components.
 * 
 * @see Component
 */
public class Container extends Component {
    static final long serialVersionUID = 4613797578919906343L;

	private static final int NUM_ALLOCATE_CHILDREN = 4; // Growth increment when allocating space for components.
	private static final int CONTAINER_LIST_INDENT = 2; // Indentation when printing components.

    /**
     * Null when no such class is configured; every check against it then treats no component as
     * frame accurate.
     */
    private static final Class FAAClass = AWTProperties.getFAAClass();

    /**
     * Multicaster chain built by addContainerListener; null when no listener is registered.
     */
    transient ContainerListener containerListener;

    transient Insets insets; 
    int ncomponents;    
    /**
     * Only slots 0 to ncomponents-1 hold children and the rest are null; the whole array is null
     * while the container is empty.
     */
    Component component [];
    LayoutManager layoutMgr;
    Dimension maxSize;
    int containerSerializedDataVersion; 

/** 
 * Construct a new Container instance.
 */
public Container () {
}
/**
 * Construct a new Container instance with a specified Layout manager.
 */
Container (LayoutManager layoutMgr) {
	this ();
	this.layoutMgr = layoutMgr;
}
String getDefaultName () {
	return "container";
}
void redrawImpl (boolean updateOnly, Rectangle r) {

	// When the window-level redraw reports that it handled the request, the local repaint below is
	// skipped.
	if (isRepaintFrameEnabled && redrawContainer (getWindow (), updateOnly, r))
		return;
	
	Graphics graphics = getGraphics ();
	if (graphics != null) {
		synchronized (getTreeLock ()) {
			// Regular vsync stays off for the whole paint, and the finally block turns it back on
			// and releases the graphics even if painting throws.
			setEnableRegularVSync (false);
			try {
				if (r != null) graphics.setClip (r);
				if (updateOnly) this.update (graphics);
				else this.paintAll (graphics);
			} finally {
				graphics.dispose ();
				setEnableRegularVSync (true);
			}
		}
	}
}
void redrawImpl () {
	// Repaints the whole container area in update mode, with the clip covering the current size.
	this.redrawImpl (true, new Rectangle (getSize ()));
}
/**
 * Checks if the component belongs to the mouse event mask or has attached mouse listeners.
 * Used by findMouseEventComponentAt, also on sub-components recursively.
 * 
 * @param c The component to check.
 * @return True if the component can get the event and false otherwise.
 */
private boolean checkMouseEventComponent(Component c) {
	// A component qualifies if mouse or mouse-motion events are enabled in its mask, or if it has
	// a listener of either kind.
	if ((c.eventMask & AWTEvent.MOUSE_EVENT_MASK) != 0 || (c.eventMask & AWTEvent.MOUSE_MOTION_EVENT_MASK) != 0 ||
		 c.mouseListener != null || c.mouseMotionListener != null) { return true; }
	return false;
}
/**
 * Coordinates are relative to this container. Children are tried in index order, and each child
 * gets the point shifted into its own space: with (30,40) and a child at (10,10), the child tests
 * (20,30). A result from a nested container is used only if it wants mouse events; otherwise the
 * search moves on. If no child wants the event, the container returns itself when it wants mouse
 * events or is a Window, and null otherwise.
 */
Component findMouseEventComponentAt (int x, int y) {
	if (isVisible() && contains(x, y)) {
		synchronized (getTreeLock ()) {
			for (int i = 0; i < ncomponents; i++) {
				int xi = x - this.component[i].getX();
				int yi = y - this.component[i].getY();

				if (this.component [i] instanceof Container) {
					Container c = (Container)this.component [i];
					Component result = c.findMouseEventComponentAt (xi, yi);
					if (result != null && checkMouseEventComponent(result)) { return result; }
				} else if (this.component [i].isVisible () && this.component [i].contains (xi, yi)) {
					if (checkMouseEventComponent(this.component [i])) { return this.component [i]; }
				}
			}
			if (checkMouseEventComponent(this) || this instanceof Window) { return this; }
		}
	}
	return null;
}
/**
 * Only siblings before comp in the array are checked. paintComponents paints lower indexes last,
 * so those are the siblings drawn over comp. If none intersects, the check climbs to the parent
 * with this container as the subject, and stops below a Window.
 */
Container checkOverlapped (Component comp) {
	Rectangle rect = comp.getBounds ();
	synchronized (getTreeLock ()) {
		for (int i = 0; i < ncomponents; i++) {
			if (this.component [i] == comp) break;
			if (this.component[i].isVisible()) {
				Rectangle r = this.component [i].getBounds ();
				if (rect.intersects (r)) return this;
			}
		}
		Container parent = getParent ();
		if (parent != null && !(parent instanceof Window))
			return parent.checkOverlapped (this);
	}
	return null;
}
/**
 * Walks comp's whole subtree; the result is true if comp or any descendant is an instance of
 * FAAClass.
 */
boolean foundFAAComponent(Component comp) {
	if (FAAClass == null) return false;
	
	boolean found = false;
	
	if (FAAClass.isInstance(comp)) {
		found = true;
	} else if (comp instanceof Container){
		Component[] components = ((Container)comp).getComponents();
		if (components == null) return false;
		for (int i = components.length - 1; i >= 0; i--) {
			if (foundFAAComponent(components[i])) found = true;
		}
	}
	return found;
}
protected void addImpl (Component comp, Object constraints, int index) {
	synchronized (getTreeLock ()) {
		if (comp instanceof Window) throw new IllegalArgumentException("comp is Window");
		if (comp == this) throw new IllegalArgumentException("comp is this");
		if (comp instanceof Container && ((Container)comp).isAncestorOf(this)) throw new IllegalArgumentException("comp is ancestor of this");
		// An index larger than the current count is rejected before the component is detached from
		// any old parent.
		if (index < -1 || index > ncomponents) throw new IllegalArgumentException("invalid index");
		
		if (comp.parent != null) comp.parent.remove (comp);
		comp.parent = this;
		// Detaching from this same container leaves one slot fewer; its old count appends.
		if (index == -1 || index > ncomponents) index = ncomponents;
		if (this.component == null) {
			this.component = new Component[NUM_ALLOCATE_CHILDREN];
			ncomponents = 0;
		}
		// A full array grows by NUM_ALLOCATE_CHILDREN: with 4 slots full, the children move into a
		// new array of 8.
		if (ncomponents == this.component.length) {
			Component c[] = new Component [this.component.length + NUM_ALLOCATE_CHILDREN];
			System.arraycopy (this.component, 0, c, 0, ncomponents);
			this.component = c;
		}
		// Shifts the children at index and beyond up by one slot to make room.
		if (index != ncomponents)
			System.arraycopy (this.component, index, this.component, index + 1, ncomponents - index);
		this.component [index] = comp;
		ncomponents++;
		// A peer is created only when this container is already displayable; otherwise addNotify
		// reaches the child later.
		if (isDisplayable()) comp.addNotify ();
		if (layoutMgr != null) {
			if (layoutMgr instanceof LayoutManager2)
				((LayoutManager2)layoutMgr).addLayoutComponent (comp, constraints);
			else
				if (constraints == null || constraints instanceof String)
					layoutMgr.addLayoutComponent ((String)constraints, comp);				
		}
		processEvent(new ContainerEvent (this, ContainerEvent.COMPONENT_ADDED, comp));
		
		/* Start the frame accurate animation thread when the added component is or contains
		 * a frame accurate component.
		 */		
		if (foundFAAComponent(comp)){
			Frame frame = (Frame) getWindow();
			if (frame != null){
				 frame.invokeFrameAccurateAnimationThread();
			}
		}					
	}
}
/**
 * doLayout runs first so children have their bounds before they validate. The validating flag set
 * around each child's validate makes a nested container skip its own redraw, so only the outermost
 * container being validated repaints.
 */
protected void validateTree () {
	synchronized (getTreeLock ()) {
		doLayout ();
		for (int i = ncomponents - 1; i >= 0; i--) {
			component[i].setValidating(true);
			component[i].validate();
			component[i].setValidating(false);
		}
		super.validate();
		if (this.isShowing() && !isValidating()) {
			if (parent != null)
				parent.redrawImpl (true, getBounds ());
			else
				this.redrawImpl ();
		}
	}
}
protected void processContainerEvent (ContainerEvent event) {
	if (containerListener != null) {
		switch (event.getID ()) {
		case ContainerEvent.COMPONENT_ADDED:
			containerListener.componentAdded(event);
			break;
		case ContainerEvent.COMPONENT_REMOVED:
			containerListener.componentRemoved(event);
			break;
		}
	}
}
protected String paramString () {
	StringBuffer sb = new StringBuffer ();
	sb.append (super.paramString ());
	LayoutManager layout = getLayout ();
	if (layout != null)
		sb.append (",layout=").append (layout.getClass ().getName ());
	return sb.toString ();
}
public int getComponentCount () {
	synchronized (getTreeLock ()) {
		return ncomponents;
	}
}
public Component getComponent (int n) {
	synchronized (getTreeLock ()) {
		if (component == null || n >= ncomponents)
			throw new ArrayIndexOutOfBoundsException();
		return component [n];
	}
}
/**
 * Copies the live slots into a new array, so changes to the returned array do not alter the child
 * list.
 */
public Component[] getComponents () {
	synchronized (getTreeLock ()) {
		Component c[] = new Component [ncomponents];
		if (ncomponents > 0) {
			System.arraycopy (component, 0, c, 0, ncomponents);
		}
		return c;
	}
}
public Insets getInsets () {
	// Returns a fresh copy, so callers cannot change the stored insets; zero insets are returned
	// when none are set.
	if (insets != null)
		return new Insets (insets.top, insets.left, insets.bottom, insets.right);
	else
		return new Insets (0, 0, 0, 0);
}
public Component add (Component comp) {
	addImpl (comp, null, -1);
	return comp;
}
public Component add (String name, Component comp) {
	addImpl (comp, name, -1);
	return comp;
}
public Component add (Component comp, int index) {
	addImpl (comp, null, index);
	return comp;
}
/**
 * Add the specified component to the layout.
 *
 * @param	comp the component to be added to the layout
 * @param	constraints an object that represents the layout constraints for this component
 */
public void add (Component comp, Object constraints) {
	addImpl (comp, constraints, -1);
}
/**
 * Add the specified component to the layout.
 *
 * @param	comp the component to be added to the layout
 * @param	constraints an object that represents the layout constraints for this component
 * @param	index the index in the container's list at which to insert this component
 */
public void add (Component comp, Object constraints, int index) {
	addImpl (comp, constraints, index);
}
public void remove (int index) {
	synchronized (getTreeLock ()) {
		if (index < 0 || index >= ncomponents)
			throw new IllegalArgumentException(new StringBuffer("invalid index: ").append (index).toString());
		Component comp = this.component [index];
		// If the component being removed is the window's focus owner, or contains it, focus moves
		// to the window first.
		Window win = getWindow ();
		if (win != null) {
			Component fcomp = win.getFocusOwner ();
			if (fcomp != null) {
				if (comp instanceof Container && comp != fcomp) {
					if (((Container)comp).isAncestorOf (fcomp))
						win.requestFocus ();
				} else if (comp == fcomp)
					win.requestFocus ();
			}
		}
		if (comp.isDisplayable()) comp.removeNotify ();
		LayoutManager layout = getLayout ();
		if (layout != null)
			layout.removeLayoutComponent (comp);
		comp.parent = null;
		// Removing the last child drops the array, so the next add allocates a new one. Otherwise
		// later children shift down: with 3 children and index 0 removed, slots 1 and 2 move to 0
		// and 1, and slot 2 is cleared.
		if (--ncomponents == 0)
			component = null;
		else {
			if (index < ncomponents)
				System.arraycopy (component, index + 1, component, index, ncomponents - index);
			component [ncomponents] = null;
		}
		invalidate ();
		processEvent(new ContainerEvent (this, ContainerEvent.COMPONENT_REMOVED, comp));
	}
}
public void remove (Component comp) {
	if (comp == null) throw new NullPointerException("component is null");
	synchronized (getTreeLock ()) {
		// Searches from the end; a component that is not a child leaves the container unchanged.
		for (int i = ncomponents - 1; i >= 0; i--) {
			if (this.component [i] == comp) {
				remove (i);
				return;
			}
		}
	}
}
public void removeAll () {
	synchronized (getTreeLock ()) {
		// Works from the last index down, so each remove(i) never shifts a child that is still
		// waiting to be removed.
		for (int i = ncomponents - 1; i >= 0; i--)
			remove (i);
	}
}
public LayoutManager getLayout () {
	return layoutMgr;
}
public void setLayout (LayoutManager mgr) {
	if (layoutMgr != mgr) {
		layoutMgr = mgr;
		// An already invalid container is left alone; validate will pick up the new manager.
		if (isValid ()) invalidate ();
	}
}
public void paintComponents (Graphics g) {
	if (g == null) return;
	Rectangle clip = g.getClipBounds();
	synchronized (getTreeLock ()) {
		// Runs from the highest index down, so child 0 is painted last and appears on top. Frame
		// accurate children and children outside the clip are skipped.
		for (int i = ncomponents - 1; i >= 0; i--) {
			if (component[i].isVisible() && (FAAClass == null || !FAAClass.isInstance(component [i]))){
				Rectangle r =  component[i].getBounds();
				Rectangle intersectionRectangle;
				if (clip != null){
					intersectionRectangle = clip.intersection (r);
				}else{
					intersectionRectangle = r;
				}
				if (intersectionRectangle.isEmpty()) continue;
				DVBGraphicsImpl g1 = (DVBGraphicsImpl)g.create();
				if (g1 == null) continue;
				g1.setBorrower(component [i]);
				g1.translate (r.x, r.y);
				// The clip is moved into the child's coordinates. A clip of (0,0,100,100) and a
				// child at (80,80,50,50) give an intersection of (80,80,20,20), which becomes
				// (0,0,20,20) after the translate.
				g1.setClip(intersectionRectangle.x-r.x, intersectionRectangle.y-r.y, intersectionRectangle.width, intersectionRectangle.height);
                // The child sees g1 as its redrawing graphics only during its own paint; the
                // finally block clears it and disposes the copy.
                component [i].setRedrawingGraphics(g1);
                try {
                    component [i].paintAll (g1);
                } finally {
                    component [i].setRedrawingGraphics(null);
                    g1.dispose();
                }
			}
		}
	}
}
/**
 * Same clipping and ordering as paintComponents, calling printAll on each child instead.
 */
public void printComponents(Graphics g) {
	if (g == null) return;
	Rectangle clip = g.getClipBounds();
	synchronized (getTreeLock()) {
		for (int i = ncomponents - 1; i >= 0; i--) {

			// Do not print Frame Accurate components
			if (component[i].isVisible() && (FAAClass == null || !FAAClass.isInstance(component [i]))){
				Rectangle r =  component[i].getBounds();
				Rectangle intersectionRectangle;
				if (clip != null){
					intersectionRectangle = clip.intersection (r);
				}else{
					intersectionRectangle = r;
				}
				if (intersectionRectangle.isEmpty()) continue;
				DVBGraphicsImpl g1 = (DVBGraphicsImpl)g.create();
				if (g1 == null) continue;
				g1.setBorrower(component [i]);
				g1.translate (r.x, r.y);
				g1.setClip(intersectionRectangle.x-r.x, intersectionRectangle.y-r.y, intersectionRectangle.width, intersectionRectangle.height);
                component [i].setRedrawingGraphics(g1);
                try {
                    component [i].printAll (g1);
                } finally {
                    component [i].setRedrawingGraphics(null);
                    g1.dispose();
                }
			}
		}
	}
}
public void addContainerListener(ContainerListener l) {
	containerListener = AWTEventMulticaster.add(containerListener, l);
}
public void removeContainerListener(ContainerListener l) {
	containerListener = AWTEventMulticaster.remove(containerListener, l);
}
/**
 * A child container that contains the point returns at least itself, so the search ends there even
 * when none of its own children is hit. Non-container children are tested directly against their
 * visibility and bounds.
 */
public Component findComponentAt (int x, int y) {
	if (isVisible() && contains(x, y)) {
		synchronized (getTreeLock ()) {
			for (int i = 0; i < ncomponents; i++) {
				int xi = x - this.component [i].getX();
				int yi = y - this.component [i].getY();

				if (this.component [i] instanceof Container) {
					Container c = (Container)this.component [i];
					Component result = c.findComponentAt (xi, yi);
					if (result != null) return result;
				} else if (this.component [i].isVisible () && this.component [i].contains (xi, yi))
					return this.component [i];
			}
			return this;
		}
	}
	return null;
}
public Component findComponentAt (Point p) {
	return findComponentAt(p.x, p.y);
}
/**
 * Follows the parent chain from comp upward; a component is not counted as its own ancestor.
 */
public boolean isAncestorOf (Component comp) {
	if (comp != null) {
		Container parent = comp.getParent ();
		while (parent != null) {
			if (parent == this) return true;
			parent = parent.getParent ();
		}
	}
	return false;
}
public void paint (Graphics graphics) {
	paintComponents (graphics);
}
public void print (Graphics graphics) {
	printComponents (graphics);
}
/**
 * The container's own notification runs before its children's, both when adding and when removing.
 */
public void addNotify () {
	super.addNotify ();
	synchronized (getTreeLock ()) {
		for (int i = ncomponents - 1; i >= 0; i--)
			component [i].addNotify ();
	}
}
public void removeNotify () {
	super.removeNotify ();
	synchronized (getTreeLock ()) {
		for (int i = ncomponents - 1; i >= 0; i--)
			component [i].removeNotify ();
	}
}
public void doLayout () {
	LayoutManager mgr = getLayout ();
	if (mgr != null)
		mgr.layoutContainer (this);
}
/**
 * A LayoutManager2 is also told to discard any cached state; CardLayout keeps none.
 */
public void invalidate () {
	super.invalidate ();
	LayoutManager mgr = getLayout ();
	if (mgr instanceof LayoutManager2)
		((LayoutManager2)mgr).invalidateLayout (this);
}
public void validate () {
	// Nothing happens unless the container is both invalid and displayable.
	if (!isValid() && isDisplayable()){ validateTree(); }
}
public Dimension getPreferredSize () {
	LayoutManager layout = getLayout ();
	if (layout != null)
		return layout.preferredLayoutSize (this);
	else
		return super.getPreferredSize ();
}
public Dimension getMinimumSize () {
	LayoutManager layout = getLayout ();
	if (layout != null)
		return layout.minimumLayoutSize (this);
	else
		return super.getMinimumSize ();
}
public Dimension getMaximumSize () {
	LayoutManager layout = getLayout ();
	// Only a LayoutManager2 supplies a maximum; with CardLayout this is the screen size.
	if (layout instanceof LayoutManager2)
		return ((LayoutManager2)layout).maximumLayoutSize (this);
	else
		return super.getMaximumSize ();
}
public float getAlignmentX () {
	LayoutManager layout = getLayout ();
	if (layout instanceof LayoutManager2)
		return ((LayoutManager2)layout).getLayoutAlignmentX (this);
	else
		return super.getAlignmentX ();
}
public float getAlignmentY () {
	LayoutManager layout = getLayout ();
	if (layout instanceof LayoutManager2)
		return ((LayoutManager2)layout).getLayoutAlignmentY (this);
	else
		return super.getAlignmentY ();
}
/**
 * Checks a single level only and ignores visibility, returning the first child whose bounds hold
 * the point, or this container when none does.
 */
public Component getComponentAt (int x, int y) {
	if (!contains (x, y)) return null;
	synchronized (getTreeLock ()) {
		for (int i = 0; i < ncomponents; i++) {
			if (component [i].contains (x - component [i].getX(), y - component [i].getY())) return component [i];
		}
		return this;
	}
}
public Component getComponentAt (Point p) {
	return getComponentAt (p.x, p.y);
}
public void list (PrintStream out, int indent) {
	super.list (out, indent);
	Component comp[] = getComponents ();
	// Each nesting level indents its children by CONTAINER_LIST_INDENT more than the parent.
	for (int i = 0; i < comp.length; i++)
		comp [i].list (out, indent + CONTAINER_LIST_INDENT);
}
public void list (PrintWriter out, int indent) {
	super.list (out, indent);
	Component comp[] = getComponents ();
	for (int i = 0; i < comp.length; i++)
		comp [i].list (out, indent + CONTAINER_LIST_INDENT);
}
protected void processEvent (AWTEvent event) {
	if (event instanceof ContainerEvent) {
		// Container events reach processContainerEvent only when they are enabled in the mask or a
		// listener exists; all other events go to Component.
		if ((eventMask & AWTEvent.CONTAINER_EVENT_MASK) != 0 || containerListener != null)
			processContainerEvent ((ContainerEvent)event);
	} else {
		super.processEvent (event);
	}
}
private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
	s.defaultReadObject ();
	
	// Set our correct parent pointer for all unserialized children
	synchronized (getTreeLock ()) {
		// Points each restored child back at this container before any listener is added.
		for (int i = 0; i < ncomponents; i++)
			component[i].parent = this;
	}
	// Reads key and listener pairs until a null key, and keeps only the container listener
	// entries; this matches the null terminator that writeObject writes.
	while (true) {
		String key = (String)s.readObject ();
		if (key == null) break;
		Object listener = s.readObject ();
		if (key.equals (KEY_CONTAINERLISTENER))
			addContainerListener ((ContainerListener)listener);
	}
}
private void writeObject(ObjectOutputStream s) throws IOException {
	s.defaultWriteObject ();
	AWTEventMulticaster.save (s, KEY_CONTAINERLISTENER, containerListener);
	s.writeObject (null);
}
}
