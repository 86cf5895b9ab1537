package java.awt;

import com.ibm.oti.pbpui.awt.FontFactory;
import com.ibm.oti.pbpui.awt.impl.DVBEventManagerImpl;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.dvb.event.EventManager;

/**
 * The root of a component tree. A window starts hidden; showing it makes the tree displayable,
 * lays it out, paints it and routes the native key and pointer events to it. Only one window
 * receives them: the one shown last, until a window is hidden.
 */
public class Window extends Container {
    static final long serialVersionUID = 4497834738069338734L;

    transient WindowListener windowListener;

    FocusManager focusMgr = new FocusManager(this);

    /**
     * The tree inherits a black foreground, a white background and the default font.
     */
    Window() {
        super(new BorderLayout());
        visible = false;
        foreground = Color.black;
        background = Color.white;
        font = FontFactory.getDefaultFont();
    }

    public void addWindowListener(WindowListener l) {
        windowListener = AWTEventMulticaster.add(windowListener, l);
    }

    public void removeWindowListener(WindowListener l) {
        windowListener = AWTEventMulticaster.remove(windowListener, l);
    }

    public Component getFocusOwner() {
        return focusMgr.getFocus();
    }

    void setFocus(Component comp) {
        focusMgr.setFocus(comp);
    }

    /**
     * Showing for the first time, or again after dispose, posts WINDOW_OPENED. Every show lays
     * the tree out again and paints it.
     */
    public void setVisible(boolean b) {
        if (b == visible) {
            return;
        }
        boolean opening = b && !isDisplayable();
        if (opening) {
            addNotify();
        }
        if (!b && isShowing()) {
            // Hiding takes the window off the screen: its area becomes transparent.
            Graphics2D g = (Graphics2D) getGraphics();
            synchronized (getTreeLock()) {
                setEnableRegularVSync(false);
                g.setComposite(AlphaComposite.Clear);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.dispose();
                setEnableRegularVSync(true);
            }
        }
        super.setVisible(b);
        ((DVBEventManagerImpl) EventManager.getInstance()).setAWTEventManagerProxy(b ? new AWTEventManagerProxyImpl(this) : null);
        if (b) {
            invalidate();
            validate();
        }
        if (opening) {
            tkimpl.getSystemEventQueueImpl().postEvent(new WindowEvent(this, WindowEvent.WINDOW_OPENED));
        }
    }

    /**
     * Hides the window and disposes the graphics of the whole tree. WINDOW_CLOSED follows unless
     * the window was already disposed.
     */
    public void dispose() {
        setVisible(false);
        if (isDisplayable()) {
            removeNotify();
            tkimpl.getSystemEventQueueImpl().postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSED));
        }
    }

    /**
     * The root needs no parent to be showing.
     */
    public boolean isShowing() {
        return isDisplayable() && isVisible();
    }

    public GraphicsConfiguration getGraphicsConfiguration() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    public Locale getLocale() {
        return (locale != null) ? locale : Locale.getDefault();
    }

    /**
     * Every redraw of the tree ends here, so the window draws itself instead of delegating to its
     * window; an empty area draws nothing. With double buffering the area is painted into an offscreen image first and then
     * copied to the screen in one step, replacing what the area showed before.
     */
    void redrawImpl(boolean updateOnly, Rectangle r) {
        if (r.isEmpty()) {
            return;
        }
        Graphics graphics = getGraphics();
        if (graphics != null) {
            synchronized (getTreeLock()) {
                setEnableRegularVSync(false);
                graphics.setClip(r);
                Image buffer = isDoubleBuffered() ? createImage(r.width, r.height) : null;
                Graphics g = (buffer != null) ? buffer.getGraphics() : null;
                if (g != null) {
                    g.translate(-r.x, -r.y);
                    g.setClip(r);
                } else {
                    g = graphics;
                }
                try {
                    if (updateOnly) {
                        update(g);
                    } else {
                        paintAll(g);
                    }
                } finally {
                    if (g != graphics) {
                        g.dispose();
                        ((Graphics2D) graphics).setComposite(AlphaComposite.Src);
                        graphics.drawImage(buffer, r.x, r.y, null);
                        buffer.flush();
                    }
                    graphics.dispose();
                    setEnableRegularVSync(true);
                }
            }
        }
    }

    /**
     * Window events reach processWindowEvent when enabled through the mask or when a window
     * listener is registered.
     */
    protected void processEvent(AWTEvent e) {
        if (e instanceof WindowEvent) {
            if (((eventMask & AWTEvent.WINDOW_EVENT_MASK) != 0) || (windowListener != null)) {
                processWindowEvent((WindowEvent) e);
            }
        } else {
            super.processEvent(e);
        }
    }

    protected void processWindowEvent(WindowEvent e) {
        if (windowListener != null) {
            switch (e.getID()) {
                case WindowEvent.WINDOW_OPENED:
                    windowListener.windowOpened(e);
                    break;
                case WindowEvent.WINDOW_CLOSING:
                    windowListener.windowClosing(e);
                    break;
                case WindowEvent.WINDOW_CLOSED:
                    windowListener.windowClosed(e);
                    break;
                case WindowEvent.WINDOW_ICONIFIED:
                    windowListener.windowIconified(e);
                    break;
                case WindowEvent.WINDOW_DEICONIFIED:
                    windowListener.windowDeiconified(e);
                    break;
                case WindowEvent.WINDOW_ACTIVATED:
                    windowListener.windowActivated(e);
                    break;
                case WindowEvent.WINDOW_DEACTIVATED:
                    windowListener.windowDeactivated(e);
                    break;
            }
        }
    }

    /**
     * Key and listener pairs ended by a null key, as in Component.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
        while (true) {
            String key = (String) s.readObject();
            if (key == null) {
                break;
            }
            Object listener = s.readObject();
            if (key.equals(KEY_WINDOWLISTENER)) {
                addWindowListener((WindowListener) listener);
            }
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        AWTEventMulticaster.save(s, KEY_WINDOWLISTENER, windowListener);
        s.writeObject(null);
    }
}
