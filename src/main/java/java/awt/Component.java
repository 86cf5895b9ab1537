/*
 * Base class for every component in this toolkit. It keeps bounds, colors, font, cursor, locale,
 * visibility and listener fields. Changes are announced by posting component, paint and focus
 * events to the toolkit's system event queue. dispatchEvent later routes paint events to a window,
 * to an overlapping container, or to a direct paint under the shared tree lock; other events go to
 * processEvent and then to listeners. Foreground, background, font, cursor and locale fall back to
 * the parent chain when unset. A static initializer sets restriction system properties from
 * AWTProperties when the class loads, and serialization writes listeners as key/listener pairs
 * ended by a null.
 */
package java.awt;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.GimletSystem;
import com.ibm.oti.pbpui.awt.FontFactory;
import com.ibm.oti.pbpui.awt.GraphicsFactory;
import com.ibm.oti.pbpui.awt.impl.DVBGraphicsImpl;
import com.ibm.oti.pbpui.awt.impl.ToolkitImpl;
import com.ibm.oti.pbpui.jni.MHPJNI;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.PaintEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A component
 */
public abstract class Component implements ImageObserver, Serializable {
    static final long serialVersionUID = -7644114512714619750L;

    /**
     * Alignment fractions along an axis: 0 is the start, 0.5 the middle and 1 the end;
     * getAlignmentX and getAlignmentY in this class always return 0.5.
     */
    public static final float LEFT_ALIGNMENT = 0.0f;

    public static final float CENTER_ALIGNMENT = 0.5f;

    public static final float RIGHT_ALIGNMENT = 1.0f;

    public static final float TOP_ALIGNMENT = 0.0f;

    public static final float BOTTOM_ALIGNMENT = 1.0f;

    /**
     * Shared by all components for the event queue, color model and image work; class
     * initialization needs the default toolkit to be a ToolkitImpl, since a different type fails
     * the cast.
     */
    static final ToolkitImpl tkimpl = (ToolkitImpl) Toolkit.getDefaultToolkit();

    /**
     * Read once at class load; when true, dispatchEvent first tries to redraw the whole owning
     * window before any other paint route.
     */
    static final boolean isRepaintFrameEnabled = AWTProperties.isRepaintFrameEnable();

    static {
        // Runs privileged so the System.setProperty calls are checked against this class's
        // permissions rather than those of whichever caller triggered class loading.
        AccessController.doPrivileged(new PrivilegedAction() {
            public java.lang.Object run() {
                // disable it by default
                System.setProperty("java.awt.Component.setCursor.isRestricted", "true");

                // disable it by default
                if (!AWTProperties.isAlphaCompositeSRC_OVEREnable()) {
                    System.setProperty("java.awt.AlphaComposite.SRC_OVER.isRestricted", "true");
                }

                // MouseEvent
                int mouseEventSupportLevel = AWTProperties.getMouseEventSupportLevel();
                // Only levels 0 to 2 are accepted; a value such as -1 or 3 leaves both MouseEvent
                // properties unset.
                if ((mouseEventSupportLevel >= 0)
                        && (mouseEventSupportLevel <= 2)) {
                    System.setProperty("java.awt.event.MouseEvent.isRestricted", "true");
                    System.setProperty("java.awt.event.MouseEvent.supportLevel", Integer.toString(mouseEventSupportLevel));
                }

                // KeyEvent
                int keyEventSupportMask = AWTProperties.getKeyEventSupportMask();
                // Only masks 0 to 15, four bits, are accepted; 16 or -1 leaves both KeyEvent
                // properties unset.
                if ((keyEventSupportMask >= 0)
                        && (keyEventSupportMask <= 15)) {
                    System.setProperty("java.awt.event.KeyEvent.isRestricted", "true");
                    System.setProperty("java.awt.event.KeyEvent.supportMask", Integer.toString(keyEventSupportMask));
                }

                // The action's result is not used by the caller.
                return null;
            }
        });
    }

    /**
     * Set RegularVSync event mask to notify the state to AWT layer
     */
    static final void setEnableRegularVSync(boolean state) {
        // dispatchEvent turns this off just before a direct paint and back on in a finally block,
        // so every paint is bracketed by an off/on pair.
        MHPJNI.setEnableRegularVSync(GimletSystem.getNativeAppHandle(), state);
    }

    /**
     * Enclosing container; null for a root or a detached component, where inherited properties
     * fall back to this component's own values.
     */
    transient Container parent;

    /**
     * Each listener field holds null, a single listener, or an AWTEventMulticaster chain built by
     * the add/remove methods; they are transient and go through writeObject and readObject
     * instead.
     */
    transient ComponentListener componentListener;

    transient FocusListener focusListener;

    transient KeyListener keyListener;

    transient MouseListener mouseListener;

    transient MouseMotionListener mouseMotionListener;

    /**
     * One lock for all components, returned by getTreeLock; setVisibleImpl and the direct paint
     * path in dispatchEvent synchronize on it.
     */
    private static final Object TREELOCK = new Object();

    /**
     * Maps each default name to the next number to hand out; shared across all instances and
     * guarded by synchronizing on the table itself in getName.
     */
    private static Hashtable nameCounters = new Hashtable();

    private boolean validating;

    /**
     * When non-null, getGraphics builds its Graphics from this object instead of from the
     * component.
     */
    private DVBGraphicsImpl redrawingGraphics;

    /**
     * True between addNotify and removeNotify; isDisplayable, and therefore isLightweight, report
     * it.
     */
    boolean addNotified;

    int x;

    int y;

    int width;

    int height;

    Color foreground;

    Color background;

    Font font;

    Cursor cursor;

    Locale locale;

    boolean visible;

    boolean enabled;

    boolean valid;

    String name;

    /**
     * Once setName is called, getName stops generating names even if the name set was null.
     */
    boolean nameExplicitlySet = false;

    Dimension minSize;

    Dimension prefSize;

    /**
     * Bits from AWTEvent masks; processEvent delivers a category when its bit is set or when a
     * listener for it exists.
     */
    long eventMask;

    PropertyChangeSupport changeSupport;

    boolean isPacked;

    int componentSerializedDataVersion;

    /**
     * Tags that precede each listener in the serialized stream; only the first five are written
     * and read by this class.
     */
    static final String KEY_COMPONENTLISTENER = "COMPONENTL";

    static final String KEY_FOCUSLISTENER = "FOCUSL";

    static final String KEY_KEYLISTENER = "KEYL";

    static final String KEY_MOUSELISTENER = "MOUSEL";

    static final String KEY_MOUSEMOTIONLISTENER = "MOUSEMOTIONL";

    static final String KEY_ACTIONLISTENER = "ACTIONL";

    static final String KEY_CONTAINERLISTENER = "CONTAINERL";

    static final String KEY_ITEMLISTENER = "ITEML";

    static final String KEY_ADJUSTMENTLISTENER = "ADJUSTMENTL";

    static final String KEY_TEXTLISTENER = "TEXTL";

    static final String KEY_OWNEDLISTENER = "OWNEDL";

    static final String KEY_WINDOWLISTENER = "WINDOWL";

    /**
     * A new component starts visible and enabled, but invalid and not displayable until addNotify.
     */
    protected Component() {
        visible = true;
        enabled = true;
        valid = false;
        addNotified = false;
    }

    /**
     * Checks this component first, then each ancestor, and returns the first Window found, or null
     * when the chain ends without one.
     */
    Window getWindow() {
        Window wnd = null;
        Component current = this;
        do {
            if (current instanceof Window) {
                wnd = (Window) current;
                break;
            }
            current = current.getParent();
        } while (current != null);

        return wnd;
    }

    String getDefaultName() {
        return "component";
    }

    /**
     * Returning before taking the lock when nothing changes means no event is posted and the
     * parent is not invalidated for a no-op call.
     */
    void setVisibleImpl(boolean visibility, boolean needsRepaint) {
        if (visible == visibility) {
            return;
        }

        synchronized (getTreeLock()) {
            visible = visibility;
            // The parent repaints the component's current bounds, which covers the area being
            // shown or uncovered; this is skipped when not displayable or the parent is not
            // showing.
            if (needsRepaint && isDisplayable() && (parent != null) && parent.isShowing()) {
                parent.redrawImpl(true, getBounds());
            }

            // The SHOWN or HIDDEN event is posted even when needsRepaint is false.
            tkimpl.getSystemEventQueueImpl().postEvent(new ComponentEvent(this, visible ? ComponentEvent.COMPONENT_SHOWN : ComponentEvent.COMPONENT_HIDDEN));

            if ((parent != null) && parent.isValid()) {
                parent.invalidate();
            }
        }
    }

    /**
     * Example: going from (0,0,10,10) to (5,0,10,10) gives hasMoved true and hasResized false,
     * repaints the parent over the union (0,0,15,10), invalidates the parent and posts only
     * COMPONENT_MOVED.
     */
    void setBoundsImpl(int x, int y, int width, int height, boolean needsRepaint) {
        boolean hasResized = ((width == getWidth()) && (height == getHeight())) ? false : true;
        boolean hasMoved = ((x == getX()) && (y == getY())) ? false : true;

        if (hasResized || hasMoved) {
            // Old bounds are captured before the fields change so the repaint covers both where
            // the component was and where it is now.
            Rectangle rect = getBounds();

            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            // Runs after the new bounds are stored so the clip adjustment sees the new geometry.
            GraphicsFactory.adjustClipByComponent(this);

            if (needsRepaint && isShowing() && (parent != null)) {
                parent.redrawImpl(true, rect.union(getBounds()));
            }
        }

        // A resize invalidates this component (and through invalidate its valid ancestors); a pure
        // move only invalidates the parent.
        if (hasResized) {
            if (isValid()) {
                invalidate();
            }
            tkimpl.getSystemEventQueueImpl().postEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        }

        if (hasMoved) {
            if ((parent != null) && parent.isValid()) {
                parent.invalidate();
            }
            tkimpl.getSystemEventQueueImpl().postEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_MOVED));
        }

    }

    /**
     * Sums x and y of this component and every ancestor, the root included. A child at (5,7)
     * inside a parent at (10,20) under a root at (0,0) gives (15,27); unlike getLocationOnScreen
     * there is no showing check.
     */
    Point getLocationOnScreenImpl() {
        Point pt = new Point(0, 0);

        Component current = this;
        do {
            // sum up the offsets of all components up to the root
            pt.x += current.getX();
            pt.y += current.getY();

            current = current.getParent();
        } while (current != null);

        return pt;
    }

    void setValidating(boolean validating) {
        this.validating = validating;
    }

    boolean isValidating() {
        return validating;
    }

    void setRedrawingGraphics(DVBGraphicsImpl graphics) {
        redrawingGraphics = graphics;
    }

    /**
     * Returns false only for a null container. A non-null rect is changed in place from this
     * component's coordinates into the container's: with this at (15,27) and the container at
     * (10,20), rect (0,0,4,4) becomes (5,7,4,4). A null rect is passed through unchanged.
     */
    boolean redrawContainer(Container container, boolean updateOnly, Rectangle rect) {
        if (container == null) {
            return false;
        }

        if (rect != null) {
            Point pt = getLocationOnScreenImpl();
            Point ptContainer = container.getLocationOnScreenImpl();
            rect.x += pt.x - ptContainer.x;
            rect.y += pt.y - ptContainer.y;
        }
        container.redrawImpl(updateOnly, rect);
        return true;
    }

    /**
     * Adds bits to eventMask, so processEvent delivers those categories even with no listener
     * registered.
     */
    protected final void enableEvents(long events) {
        eventMask |= events;
    }

    /**
     * Clears bits; a category with a registered listener is still delivered.
     */
    protected final void disableEvents(long events) {
        eventMask &= (~events);
    }

    /**
     * Returning null means the two events stay separate. Moves and drags, and resizes, are
     * replaced by the newer event. Two paint events merge into the new one with the union of their
     * rectangles: (0,0,10,10) and (5,5,10,10) become (0,0,15,15). PaintEvent is tested before
     * ComponentEvent because it is a subclass.
     */
    protected AWTEvent coalesceEvents(AWTEvent existingEvent, AWTEvent newEvent) {
        if (existingEvent instanceof MouseEvent) {
            switch (existingEvent.getID()) {
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_DRAGGED:
                    return newEvent;
            }
        } else if (existingEvent instanceof PaintEvent) {
            if (newEvent instanceof PaintEvent) {
                Rectangle existingRect = ((PaintEvent) existingEvent).getUpdateRect();
                Rectangle newRect = ((PaintEvent) newEvent).getUpdateRect();
                ((PaintEvent) newEvent).setUpdateRect(newRect.union(existingRect));
                return newEvent;
            }
        } else if (existingEvent instanceof ComponentEvent) {
            switch (existingEvent.getID()) {
                case ComponentEvent.COMPONENT_RESIZED:
                    return newEvent;
            }
        }

        return null;
    }

    /**
     * MouseEvent, KeyEvent and FocusEvent are ComponentEvent subclasses, so they must be tested
     * before the final ComponentEvent branch, which would otherwise catch them.
     */
    protected void processEvent(AWTEvent e) {
        if (e instanceof MouseEvent) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_DRAGGED:
                    if (((eventMask & AWTEvent.MOUSE_MOTION_EVENT_MASK) != 0) || (mouseMotionListener != null)) {
                        processMouseMotionEvent((MouseEvent) e);
                    }
                    break;

                default:
                    if (((eventMask & AWTEvent.MOUSE_EVENT_MASK) != 0) || (mouseListener != null)) {
                        processMouseEvent((MouseEvent) e);
                    }
                    break;
            }
        } else if (e instanceof KeyEvent) {
            if (((eventMask & AWTEvent.KEY_EVENT_MASK) != 0) || (keyListener != null)) {
                processKeyEvent((KeyEvent) e);
            }
        } else if (e instanceof FocusEvent) {
            if (((eventMask & AWTEvent.FOCUS_EVENT_MASK) != 0) || (focusListener != null)) {
                processFocusEvent((FocusEvent) e);
            }
        } else if (e instanceof ComponentEvent) {
            if (((eventMask & AWTEvent.COMPONENT_EVENT_MASK) != 0) || (componentListener != null)) {
                processComponentEvent((ComponentEvent) e);
            }
        }
    }

    /**
     * Does nothing without a listener, even when the mask bit is set; unknown IDs are ignored.
     */
    protected void processComponentEvent(ComponentEvent e) {
        if (componentListener != null) {
            switch (e.getID()) {
                case ComponentEvent.COMPONENT_SHOWN:
                    componentListener.componentShown(e);
                    break;
                case ComponentEvent.COMPONENT_HIDDEN:
                    componentListener.componentHidden(e);
                    break;
                case ComponentEvent.COMPONENT_MOVED:
                    componentListener.componentMoved(e);
                    break;
                case ComponentEvent.COMPONENT_RESIZED:
                    componentListener.componentResized(e);
                    break;
            }
        }
    }

    protected void processFocusEvent(FocusEvent e) {
        if (focusListener != null) {
            switch (e.getID()) {
                case FocusEvent.FOCUS_GAINED:
                    focusListener.focusGained(e);
                    break;
                case FocusEvent.FOCUS_LOST:
                    focusListener.focusLost(e);
                    break;
            }
        }
    }

    protected void processKeyEvent(KeyEvent e) {
        if (keyListener != null) {
            switch (e.getID()) {
                case KeyEvent.KEY_PRESSED:
                    keyListener.keyPressed(e);
                    break;
                case KeyEvent.KEY_RELEASED:
                    keyListener.keyReleased(e);
                    break;
                case KeyEvent.KEY_TYPED:
                    keyListener.keyTyped(e);
                    break;
            }
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        if (mouseListener != null) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    mouseListener.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    mouseListener.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_CLICKED:
                    mouseListener.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    mouseListener.mouseEntered(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    mouseListener.mouseExited(e);
                    break;
            }
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (mouseMotionListener != null) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_MOVED:
                    mouseMotionListener.mouseMoved(e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    mouseMotionListener.mouseDragged(e);
                    break;
            }
        }
    }

    /**
     * A bare new component gives "component0,0,0,0x0,invalid". It is not lightweight because it is
     * not yet displayable. Calling this can assign a generated name through getName.
     */
    protected String paramString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append(',');
        sb.append(getX());
        sb.append(',');
        sb.append(getY());
        sb.append(',');
        sb.append(getWidth());
        sb.append('x');
        sb.append(getHeight());

        if (!isVisible()) {
            sb.append(",hidden");
        }
        if (!isEnabled()) {
            sb.append(",disabled");
        }
        if (!isValid()) {
            sb.append(",invalid");
        }
        if (isLightweight()) {
            sb.append(",lightweight");
        }

        return sb.toString();
    }

    /**
     * Names are generated on first request, not at construction. Numbering is per default name and
     * starts at 0, so two bare components get "component0" and "component1". If getDefaultName
     * returns null, name stays null and each call tries again.
     */
    public String getName() {
        if (!nameExplicitlySet && (name == null)) {
            String defaultName = getDefaultName();
            if (defaultName != null) {
                synchronized (nameCounters) {
                    Integer counter = (Integer) nameCounters.get(defaultName);
                    int count = (counter != null) ? counter.intValue() : 0;

                    nameCounters.put(defaultName, new Integer(count + 1));

                    // numbering per default name starts with 0
                    StringBuffer sb = new StringBuffer();
                    sb.append(defaultName);
                    sb.append(count);
                    name = sb.toString();
                }
            }
        }
        return name;
    }

    public void setName(String nameVal) {
        nameExplicitlySet = true;
        this.name = nameVal;
    }

    public Container getParent() {
        return parent;
    }

    /**
     * Walks up the parents; a root whose class does not override this gets null.
     */
    public GraphicsConfiguration getGraphicsConfiguration() {
        return (parent != null) ? parent.getGraphicsConfiguration() : null;
    }

    public final Object getTreeLock() {
        return TREELOCK;
    }

    public Toolkit getToolkit() {
        return tkimpl;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDisplayable() {
        return addNotified;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Recursive: a component with a null parent is never showing by this definition, so showing
     * depends on an ancestor class overriding it.
     */
    public boolean isShowing() {
        return isDisplayable() && isVisible() && (parent != null) && parent.isShowing();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the flag changes; no repaint or event is produced.
     */
    public void setEnabled(boolean enable) {
        if (enabled == enable) {
            return;
        }
        enabled = enable;
    }

    public boolean isDoubleBuffered() {
        return false;
    }

    public void setVisible(boolean visibility) {
        setVisibleImpl(visibility, true);
    }

    /**
     * An unset foreground is looked up through each parent in turn; null if no ancestor sets one.
     * The background and font getters below work the same way.
     */
    public Color getForeground() {
        if ((foreground == null) && (parent != null)) {
            return parent.getForeground();
        }
        return foreground;
    }

    /**
     * Stores the color without repainting; callers must repaint to see it.
     */
    public void setForeground(Color color) {
        if (foreground != color) {
            foreground = color;
        }
    }

    public Color getBackground() {
        if ((background == null) && (parent != null)) {
            return parent.getBackground();
        }
        return background;
    }

    public void setBackground(Color color) {
        if (background != color) {
            background = color;
        }
    }

    public Font getFont() {
        if ((font == null) && (parent != null)) {
            return parent.getFont();
        }
        return font;
    }

    public void setFont(java.awt.Font fontVal) {
        if (font != fontVal) {
            font = fontVal;
        }
    }

    /**
     * Walks up the parents until a locale is found, and throws IllegalComponentStateException when
     * a root is reached with none set.
     */
    public java.util.Locale getLocale() {
        if (locale == null) {
            if (parent == null) {
                throw new IllegalComponentStateException();
            }
            return parent.getLocale();
        }
        return locale;
    }

    public void setLocale(java.util.Locale locale) {
        this.locale = locale;
    }

    public ColorModel getColorModel() {
        return tkimpl.getColorModel();
    }

    public Point getLocation() {
        return getLocation(null);
    }

    /**
     * Fills and returns the given Point so callers can reuse one object; a null argument gets a
     * fresh Point.
     */
    public Point getLocation(Point pt) {
        if (pt == null) {
            pt = new Point();
        }
        pt.x = x;
        pt.y = y;
        return pt;
    }

    /**
     * Throws unless isShowing; the position is the ancestor sum from getLocationOnScreenImpl.
     */
    public Point getLocationOnScreen() {
        if (!isShowing()) {
            throw new IllegalComponentStateException("Not showing");
        }

        return getLocationOnScreenImpl();
    }

    /**
     * Goes through setBounds, so a subclass overriding setBounds also controls moves and resizes.
     */
    public void setLocation(int x, int y) {
        setBounds(x, y, getWidth(), getHeight());
    }

    public void setLocation(Point pt) {
        setLocation(pt.x, pt.y);
    }

    public Dimension getSize() {
        return getSize(null);
    }

    public Dimension getSize(Dimension size) {
        if (size == null) {
            size = new Dimension();
        }
        size.width = width;
        size.height = height;
        return size;
    }

    public void setSize(int width, int height) {
        setBounds(getX(), getY(), width, height);
    }

    public void setSize(Dimension size) {
        setSize(size.width, size.height);
    }

    /**
     * Returns a new copy each call, so changing the result does not move the component.
     */
    public Rectangle getBounds() {
        return getBounds(null);
    }

    public Rectangle getBounds(Rectangle rect) {
        if (rect == null) {
            rect = new Rectangle();
        }
        rect.x = x;
        rect.y = y;
        rect.width = width;
        rect.height = height;
        return rect;
    }

    public void setBounds(int x, int y, int width, int height) {
        setBoundsImpl(x, y, width, height, true);
    }

    public void setBounds(Rectangle rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isOpaque() {
        return false;
    }

    /**
     * Lightweight here means exactly displayable, so a component is not lightweight before
     * addNotify.
     */
    public boolean isLightweight() {
        return isDisplayable();
    }

    /**
     * Preferred, minimum and maximum sizes all equal the current size in this class.
     */
    public Dimension getPreferredSize() {
        return getSize();
    }

    public Dimension getMinimumSize() {
        return getSize();
    }

    public Dimension getMaximumSize() {
        return getSize();
    }

    public float getAlignmentX() {
        return 0.5f;
    }

    public float getAlignmentY() {
        return 0.5f;
    }

    public void doLayout() {
    }

    /**
     * Only sets the flag; doLayout above does nothing for a plain component.
     */
    public void validate() {
        valid = true;
    }

    /**
     * Invalidation climbs the parents and stops at the first one that is already invalid, which
     * assumes an invalid parent already has invalid ancestors.
     */
    public void invalidate() {
        valid = false;
        if ((parent != null) && parent.isValid()) {
            parent.invalidate();
        }
    }

    /**
     * Null until addNotify; during a redraw that set redrawingGraphics, painting shares that
     * context instead of creating one for the component.
     */
    public Graphics getGraphics() {
        if (!isDisplayable()) {
            return null;
        }
        if (redrawingGraphics != null) {
            return GraphicsFactory.createGraphics(redrawingGraphics);
        }
        return GraphicsFactory.createGraphics(this);
    }

    public FontMetrics getFontMetrics(Font fontVal) {
        return FontFactory.getFontMetricsImpl(fontVal);
    }

    public void setCursor(java.awt.Cursor c) {
        if (cursor != c) {
            cursor = c;
        }
    }

    /**
     * Own cursor first, then the parent's, then the default cursor at a root with none set.
     */
    public java.awt.Cursor getCursor() {
        return (cursor != null) ? cursor : ((parent != null) ? parent.getCursor() : Cursor.getDefaultCursor());
    }

    public void paint(Graphics graphics) {
    }

    /**
     * Null graphics is ignored. An opaque component is filled with its background and the
     * foreground color is restored before painting; isOpaque is false in this class, so here
     * update only paints.
     */
    public void update(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        if (isOpaque()) {
            Color bgcolor = getBackground();
            if (bgcolor != null) {
                graphics.setColor(bgcolor);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                Color oldColor = getForeground();
                if (oldColor != null) {
                    graphics.setColor(oldColor);
                }
            }
        }
        paintAll(graphics);
    }

    public void paintAll(Graphics graphics) {
        paint(graphics);
    }

    public void repaint() {
        repaint(0L);
    }

    public void repaint(long tm) {
        repaint(tm, 0, 0, getWidth(), getHeight());
    }

    public void repaint(int x, int y, int width, int height) {
        repaint(0L, x, y, width, height);
    }

    /**
     * The delay argument is ignored. An UPDATE paint event is queued only while showing, so
     * repaint calls on hidden components are dropped.
     */
    public void repaint(long tm, int x, int y, int width, int height) {
        if (!isShowing()) {
            return;
        }
        tkimpl.getSystemEventQueueImpl().postEvent(new PaintEvent(this, PaintEvent.UPDATE, new Rectangle(x, y, width, height)));
    }

    public void print(Graphics g) {
        paint(g);
    }

    public void printAll(Graphics g) {
        print(g);
    }

    public Image createImage(ImageProducer producer) {
        return tkimpl.createImage(producer);
    }

    /**
     * The displayable check comes first, so a non-displayable component returns null even for
     * sizes such as 0x0 that would otherwise throw.
     */
    public Image createImage(int width, int height) {
        if (!isDisplayable()) {
            return null;
        }

        if ((width <= 0) || (height <= 0)) {
            throw new IllegalArgumentException("invalid width and height");
        }

        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        return gc.createCompatibleImage(width, height);
    }

    public boolean prepareImage(Image image, java.awt.image.ImageObserver observer) {
        return prepareImage(image, -1, -1, observer);
    }

    public boolean prepareImage(Image image, int width, int height, java.awt.image.ImageObserver observer) {
        return tkimpl.prepareImage(image, width, height, observer);
    }

    public int checkImage(Image image, java.awt.image.ImageObserver observer) {
        return checkImage(image, -1, -1, observer);
    }

    public int checkImage(Image image, int width, int height, java.awt.image.ImageObserver observer) {
        return tkimpl.checkImage(image, width, height, observer);
    }

    /**
     * Uses local coordinates with an exclusive far edge: with width 10, x=9 is inside and x=10 is
     * not.
     */
    public boolean contains(int x, int y) {
        return (x >= 0) && (y >= 0) && (x < getWidth()) && (y < getHeight());
    }

    public boolean contains(Point pt) {
        return contains(pt.x, pt.y);
    }

    /**
     * A plain component has no children, so the result is this component or null.
     */
    public Component getComponentAt(int x, int y) {
        return contains(x, y) ? this : null;
    }

    public Component getComponentAt(Point pt) {
        return getComponentAt(pt.x, pt.y);
    }

    /**
     * Paint events are handled here rather than in processEvent; every other event goes to
     * processEvent.
     */
    public final void dispatchEvent(AWTEvent e) {
        if (e instanceof PaintEvent) {
            if (!isShowing()) {
                return;
            }

            // Empty or negative update areas are dropped before any redraw work.
            Rectangle rect = ((PaintEvent) e).getUpdateRect();
            if ((rect.width <= 0) || (rect.height <= 0)) {
                return;
            }

            // With frame repaint enabled, the owning window redraws the translated area in
            // update-only mode; this route is taken whenever a window is found, since
            // redrawContainer only fails for null.
            if (isRepaintFrameEnabled && redrawContainer(getWindow(), true, rect)) {
                return;
            }

            // A container returned by the parent's overlap check redraws the area instead, in full
            // rather than update-only mode.
            Container repaintTarget = null;
            if (parent != null) {
                repaintTarget = parent.checkOverlapped(this);
            }

            if (redrawContainer(repaintTarget, false, rect)) {
                return;
            }

            // Only when no window or overlapping container took the event does the component paint
            // itself, and only if it is displayable.
            Graphics graphics = getGraphics();
            if (graphics != null) {
                // Holding the tree lock keeps setVisibleImpl from running during a paint; the
                // finally block disposes the graphics and turns regular VSync back on even if
                // painting throws.
                synchronized (getTreeLock()) {
                    Component.setEnableRegularVSync(false);

                    // The clip limits drawing to the update rectangle in component coordinates.
                    graphics.setClip(rect);

                    try {
                        // PAINT calls paintAll without clearing; UPDATE calls update, which may
                        // clear the background first.
                        switch (e.getID()) {
                            case PaintEvent.PAINT:
                                paintAll(graphics);
                                break;
                            case PaintEvent.UPDATE:
                                update(graphics);
                                break;
                        }
                    } finally {
                        graphics.dispose();

                        Component.setEnableRegularVSync(true);
                    }
                }
            }
        } else {
            processEvent(e);
        }
    }

    /**
     * AWTEventMulticaster.add and remove keep the field as null, a single listener, or a chain;
     * the same pattern holds for every listener type below.
     */
    public void addComponentListener(ComponentListener cmpListener) {
        componentListener = AWTEventMulticaster.add(componentListener, cmpListener);
    }

    public void removeComponentListener(ComponentListener cmpListener) {
        componentListener = AWTEventMulticaster.remove(componentListener, cmpListener);
    }

    public void addFocusListener(FocusListener fsListener) {
        focusListener = AWTEventMulticaster.add(focusListener, fsListener);
    }

    public void removeFocusListener(FocusListener fsListener) {
        focusListener = AWTEventMulticaster.remove(focusListener, fsListener);
    }

    public void addKeyListener(KeyListener kListener) {
        keyListener = AWTEventMulticaster.add(keyListener, kListener);
    }

    public void removeKeyListener(KeyListener kListener) {
        keyListener = AWTEventMulticaster.remove(keyListener, kListener);
    }

    public void addMouseListener(MouseListener mListener) {
        mouseListener = AWTEventMulticaster.add(mouseListener, mListener);
    }

    public void removeMouseListener(MouseListener mListener) {
        mouseListener = AWTEventMulticaster.remove(mouseListener, mListener);
    }

    public void addMouseMotionListener(MouseMotionListener mmListener) {
        mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, mmListener);
    }

    public void removeMouseMotionListener(MouseMotionListener mmListener) {
        mouseMotionListener = AWTEventMulticaster.remove(mouseMotionListener, mmListener);
    }

    /**
     * Calling it again has no effect; the first call marks the component displayable and
     * invalidates it and its valid ancestors.
     */
    public void addNotify() {
        if (!isDisplayable()) {
            addNotified = true;
            invalidate();
        }
    }

    /**
     * Releases the graphics resources owned by this component when it stops being displayable.
     */
    public void removeNotify() {
        if (isDisplayable()) {
            addNotified = false;
            GraphicsFactory.disposeByOwner(this);
        }
    }

    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * Needs a displayable, visible component inside a Window; enabled state and focus
     * traversability are not checked here. FOCUS_LOST for the old owner is queued before the owner
     * changes, and FOCUS_GAINED follows it.
     */
    public void requestFocus() {
        if (!(isDisplayable() && isVisible())) {
            return;
        }

        Window wndOwner = getWindow();
        if (wndOwner == null) {
            return;
        }

        Component focusOwner = wndOwner.getFocusOwner();
        if (focusOwner == this) {
            return;
        }

        if (focusOwner != null) {
            tkimpl.getSystemEventQueueImpl().postEvent(new FocusEvent(focusOwner, FocusEvent.FOCUS_LOST, false));
        }
        wndOwner.setFocus(this);
        tkimpl.getSystemEventQueueImpl().postEvent(new FocusEvent(this, FocusEvent.FOCUS_GAINED, false));
    }

    /**
     * Looks forward from this component among its siblings, then wraps to the start. With siblings
     * [a, this, b, c], where b cannot take focus and c can, focus goes to c. With no candidate the
     * parent gets focus; a root just requests focus for itself.
     */
    public void transferFocus() {
        if (parent != null) {
            int size = parent.getComponentCount();

            int pos = 0;
            while ((pos < size) && (parent.getComponent(pos) != this)) {
                pos++;
            }

            // This component is not among its parent's children, so nothing is transferred.
            if (pos >= size) {
                return;
            }

            for (int k = pos + 1; k < size; k++) {
                Component component = parent.getComponent(k);
                // A candidate must be focus traversable, enabled, visible and displayable,
                // matching what requestFocus needs plus the traversal and enabled checks.
                if (component.isFocusTraversable() && component.enabled && component.isVisible() && component.isDisplayable()) {
                    component.requestFocus();
                    return;
                }
            }

            for (int k = 0; k < pos; k++) {
                Component component = parent.getComponent(k);
                if (component.isFocusTraversable() && component.enabled && component.isVisible() && component.isDisplayable()) {
                    component.requestFocus();
                    return;
                }
            }

            parent.requestFocus();
        } else {
            requestFocus();
        }
    }

    /**
     * False for a component outside any Window.
     */
    public boolean hasFocus() {
        Window wndOwner = getWindow();
        return (wndOwner != null) ? (wndOwner.getFocusOwner() == this) : false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append('[');
        sb.append(paramString());
        sb.append(']');
        return sb.toString();
    }

    public void list() {
        list(System.out);
    }

    public void list(PrintStream printStream) {
        list(printStream, 0);
    }

    /**
     * Prints depth spaces, with negative depths treated as 0, then toString on one line.
     */
    public void list(PrintStream printStream, int depth) {
        if (depth < 0) {
            depth = 0;
        }

        for (int k = 0; k < depth; k++) {
            printStream.print(' ');
        }
        printStream.println(this);
    }

    public void list(PrintWriter printWriter) {
        list(printWriter, 0);
    }

    public void list(PrintWriter printWriter, int depth) {
        if (depth < 0) {
            depth = 0;
        }

        for (int k = 0; k < depth; k++) {
            printWriter.print(' ');
        }
        printWriter.println(this);
    }

    /**
     * The property is read on every call, and an unset value gives false. A showing component
     * queues a full repaint when a frame or the whole image is ready, or when part of it is ready
     * and incremental drawing is on. It returns false on ERROR or ABORT so the producer stops
     * sending updates.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
        boolean isIncrementalDraw = Boolean.valueOf((String) AccessController.doPrivileged(new PrivilegedAction() {
            public java.lang.Object run() {
                return System.getProperty("awt.image.incrementalDraw");
            }
        })).booleanValue();

        if (isShowing() && (((isIncrementalDraw && ((flags & ImageObserver.SOMEBITS) != 0))) || ((flags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0))) {
            tkimpl.getSystemEventQueueImpl().postEvent(new PaintEvent(this, PaintEvent.UPDATE, new Rectangle(0, 0, getWidth(), getHeight())));
        }

        return (flags & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0;
    }

    /**
     * Reads key/listener pairs until a null key. A listener under an unknown key is still read, so
     * the stream stays aligned, but it is dropped.
     */
    private void readObject(ObjectInputStream oiStream) throws ClassNotFoundException, IOException {
        oiStream.defaultReadObject();

        while (true) {
            String key = (String) oiStream.readObject();
            if (key == null) {
                break;
            }

            Object listener = oiStream.readObject();
            if (key.equals(KEY_COMPONENTLISTENER)) {
                addComponentListener((ComponentListener) listener);
            } else if (key.equals(KEY_FOCUSLISTENER)) {
                addFocusListener((FocusListener) listener);
            } else if (key.equals(KEY_KEYLISTENER)) {
                addKeyListener((KeyListener) listener);
            } else if (key.equals(KEY_MOUSELISTENER)) {
                addMouseListener((MouseListener) listener);
            } else if (key.equals(KEY_MOUSEMOTIONLISTENER)) {
                addMouseMotionListener((MouseMotionListener) listener);
            }
        }
    }

    /**
     * After the default fields, each listener field is saved under its key, and a null ends the
     * list for readObject's loop.
     */
    private void writeObject(ObjectOutputStream ooStream) throws IOException {
        ooStream.defaultWriteObject();

        AWTEventMulticaster.save(ooStream, KEY_COMPONENTLISTENER, componentListener);
        AWTEventMulticaster.save(ooStream, KEY_FOCUSLISTENER, focusListener);
        AWTEventMulticaster.save(ooStream, KEY_KEYLISTENER, keyListener);
        AWTEventMulticaster.save(ooStream, KEY_MOUSELISTENER, mouseListener);
        AWTEventMulticaster.save(ooStream, KEY_MOUSEMOTIONLISTENER, mouseMotionListener);

        ooStream.writeObject(null);
    }
}
