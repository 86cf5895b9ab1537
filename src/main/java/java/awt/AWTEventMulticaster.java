/*
 * Keeps listener chains as immutable binary trees. The static add methods join a chain and a new
 * listener under a new node, so repeated adds nest to the left and events reach listeners in the
 * order they were added. The static remove methods rebuild only the path down to the removed
 * listener. Each node forwards every event to a and then to b, and save walks the same tree.
 */
package java.awt;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

/**
 * A node of a listener chain: each event is passed to a, then to b. A chain of one listener is
 * the listener itself, and an empty chain is null.
 */
public class AWTEventMulticaster implements ComponentListener, ContainerListener, FocusListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {
    /**
     * Both sides are final, so a chain once built never changes and every add or remove returns a
     * new chain; within this class a node is made only by addInternal, which never gives it a null
     * side.
     */
    protected final EventListener a, b;

    protected AWTEventMulticaster(EventListener a, EventListener b) {
        this.a = a;
        this.b = b;
    }

    /**
     * Returns this chain without oldl, compared by identity; a node left with one side is
     * replaced by that side.
     */
    protected EventListener remove(EventListener oldl) {
        // A direct match on one side drops this node and returns the other side, so only that
        // occurrence goes: node (l1,l1) minus l1 leaves l1, so a listener added twice must be
        // removed twice.
        if (oldl == a) {
            return b;
        }
        if (oldl == b) {
            return a;
        }
        // Otherwise both subtrees are searched. For ((l1,l2),l3) minus l2, the left node matches
        // l2 on its b side and returns l1, b2 stays l3, and the result is the new node (l1,l3).
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        // Neither side changed, so oldl is not in the chain and no new node is made.
        if ((a2 == a) && (b2 == b)) {
            return this;
        }
        // The unchanged side is shared with the old chain rather than copied.
        return addInternal(a2, b2);
    }

    /**
     * Null stands for the empty chain, so adding to null returns the listener itself with no node,
     * and add(null, null) is null. Adding the same listener twice makes a node (l,l) that passes
     * each event to it twice.
     */
    private static EventListener addInternal(EventListener a, EventListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new AWTEventMulticaster(a, b);
    }

    /**
     * Returns null when l is oldl itself and recurses into a node; any other listener, and null,
     * is returned as it is, so removing from an empty chain gives null.
     */
    private static EventListener removeInternal(EventListener l, EventListener oldl) {
        if (l == oldl) {
            return null;
        }
        if (l instanceof AWTEventMulticaster) {
            return ((AWTEventMulticaster) l).remove(oldl);
        }
        return l;
    }

    /**
     * Writes a key and listener pair for each serializable listener of the chain. Others and
     * null are skipped.
     */
    protected static void save(ObjectOutputStream s, String k, EventListener l) throws IOException {
        // Walking a before b writes the pairs in the same order in which events reach the
        // listeners.
        if (l instanceof AWTEventMulticaster) {
            save(s, k, ((AWTEventMulticaster) l).a);
            save(s, k, ((AWTEventMulticaster) l).b);
        } else if (l instanceof Serializable) {
            s.writeObject(k);
            s.writeObject(l);
        }
    }

    /**
     * The cast holds because addInternal returns one of the two arguments or a new node, and the
     * node class implements every listener interface here.
     */
    public static ComponentListener add(ComponentListener a, ComponentListener b) {
        return (ComponentListener) addInternal(a, b);
    }

    public static ContainerListener add(ContainerListener a, ContainerListener b) {
        return (ContainerListener) addInternal(a, b);
    }

    public static FocusListener add(FocusListener a, FocusListener b) {
        return (FocusListener) addInternal(a, b);
    }

    public static KeyListener add(KeyListener a, KeyListener b) {
        return (KeyListener) addInternal(a, b);
    }

    public static MouseListener add(MouseListener a, MouseListener b) {
        return (MouseListener) addInternal(a, b);
    }

    public static MouseMotionListener add(MouseMotionListener a, MouseMotionListener b) {
        return (MouseMotionListener) addInternal(a, b);
    }

    public static WindowListener add(WindowListener a, WindowListener b) {
        return (WindowListener) addInternal(a, b);
    }

    /**
     * The result is null, l itself, or a chain built from parts of l, so it keeps l's listener
     * type.
     */
    public static ComponentListener remove(ComponentListener l, ComponentListener oldl) {
        return (ComponentListener) removeInternal(l, oldl);
    }

    public static ContainerListener remove(ContainerListener l, ContainerListener oldl) {
        return (ContainerListener) removeInternal(l, oldl);
    }

    public static FocusListener remove(FocusListener l, FocusListener oldl) {
        return (FocusListener) removeInternal(l, oldl);
    }

    public static KeyListener remove(KeyListener l, KeyListener oldl) {
        return (KeyListener) removeInternal(l, oldl);
    }

    public static MouseListener remove(MouseListener l, MouseListener oldl) {
        return (MouseListener) removeInternal(l, oldl);
    }

    public static MouseMotionListener remove(MouseMotionListener l, MouseMotionListener oldl) {
        return (MouseMotionListener) removeInternal(l, oldl);
    }

    public static WindowListener remove(WindowListener l, WindowListener oldl) {
        return (WindowListener) removeInternal(l, oldl);
    }

    /**
     * Each forwarding method casts a and b to its own listener type, so a chain must be built from
     * listeners of that one type or the cast throws ClassCastException.
     */
    public void componentResized(ComponentEvent e) {
        ((ComponentListener) a).componentResized(e);
        ((ComponentListener) b).componentResized(e);
    }

    public void componentMoved(ComponentEvent e) {
        ((ComponentListener) a).componentMoved(e);
        ((ComponentListener) b).componentMoved(e);
    }

    public void componentShown(ComponentEvent e) {
        ((ComponentListener) a).componentShown(e);
        ((ComponentListener) b).componentShown(e);
    }

    public void componentHidden(ComponentEvent e) {
        ((ComponentListener) a).componentHidden(e);
        ((ComponentListener) b).componentHidden(e);
    }

    /**
     * If a throws, the exception leaves the method and b is not called.
     */
    public void componentAdded(ContainerEvent e) {
        ((ContainerListener) a).componentAdded(e);
        ((ContainerListener) b).componentAdded(e);
    }

    public void componentRemoved(ContainerEvent e) {
        ((ContainerListener) a).componentRemoved(e);
        ((ContainerListener) b).componentRemoved(e);
    }

    /**
     * Nested nodes recurse, so for ((l1,l2),l3) focusGained reaches l1, l2, then l3.
     */
    public void focusGained(FocusEvent e) {
        ((FocusListener) a).focusGained(e);
        ((FocusListener) b).focusGained(e);
    }

    public void focusLost(FocusEvent e) {
        ((FocusListener) a).focusLost(e);
        ((FocusListener) b).focusLost(e);
    }

    /**
     * Key events go to every listener in the chain; nothing here checks whether the event was
     * consumed.
     */
    public void keyTyped(KeyEvent e) {
        ((KeyListener) a).keyTyped(e);
        ((KeyListener) b).keyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        ((KeyListener) a).keyPressed(e);
        ((KeyListener) b).keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        ((KeyListener) a).keyReleased(e);
        ((KeyListener) b).keyReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        ((MouseListener) a).mouseClicked(e);
        ((MouseListener) b).mouseClicked(e);
    }

    public void mousePressed(MouseEvent e) {
        ((MouseListener) a).mousePressed(e);
        ((MouseListener) b).mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        ((MouseListener) a).mouseReleased(e);
        ((MouseListener) b).mouseReleased(e);
    }

    public void mouseEntered(MouseEvent e) {
        ((MouseListener) a).mouseEntered(e);
        ((MouseListener) b).mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        ((MouseListener) a).mouseExited(e);
        ((MouseListener) b).mouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        ((MouseMotionListener) a).mouseDragged(e);
        ((MouseMotionListener) b).mouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        ((MouseMotionListener) a).mouseMoved(e);
        ((MouseMotionListener) b).mouseMoved(e);
    }

    public void windowOpened(WindowEvent e) {
        ((WindowListener) a).windowOpened(e);
        ((WindowListener) b).windowOpened(e);
    }

    public void windowClosing(WindowEvent e) {
        ((WindowListener) a).windowClosing(e);
        ((WindowListener) b).windowClosing(e);
    }

    public void windowClosed(WindowEvent e) {
        ((WindowListener) a).windowClosed(e);
        ((WindowListener) b).windowClosed(e);
    }

    public void windowIconified(WindowEvent e) {
        ((WindowListener) a).windowIconified(e);
        ((WindowListener) b).windowIconified(e);
    }

    public void windowDeiconified(WindowEvent e) {
        ((WindowListener) a).windowDeiconified(e);
        ((WindowListener) b).windowDeiconified(e);
    }

    public void windowActivated(WindowEvent e) {
        ((WindowListener) a).windowActivated(e);
        ((WindowListener) b).windowActivated(e);
    }

    /**
     * A chain of one listener has no node, so these forwarding methods run only when two or more
     * listeners are joined.
     */
    public void windowDeactivated(WindowEvent e) {
        ((WindowListener) a).windowDeactivated(e);
        ((WindowListener) b).windowDeactivated(e);
    }
}
