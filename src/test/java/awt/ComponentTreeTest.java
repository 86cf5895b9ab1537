/*
 * Exercises java.awt containers and components through their public API: child order and
 * reparenting, refused additions, default names, inherited colours and fonts, hit tests, and
 * listener events. The listeners attached by logging() and by the bounds test append to the shared
 * log from the event dispatch thread. events() flushes the queue before it reads and clears that
 * log, so a test must call events() after the actions whose events it checks. Each plain component
 * is a Leaf, which adds nothing of its own.
 */
package awt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The component tree: children in order, names, inherited colours and fonts, hit tests, events. */
public class ComponentTreeTest {
    /**
     * Synchronized because listeners add to it on the dispatch thread while the test thread reads
     * and clears it.
     */
    final List log = Collections.synchronizedList(new ArrayList());

    static class Leaf extends Component {
    }

    /**
     * The name is set so that the log lines can identify each child.
     */
    static Component leaf(String name) {
        Component c = new Leaf();
        c.setName(name);
        return c;
    }

    /** A container that logs "added NAME" and "removed NAME". */
    Container logging(String name) {
        Container c = new Container();
        c.setName(name);
        c.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                log.add("added " + e.getChild().getName() + " to " + e.getContainer().getName());
            }

            public void componentRemoved(ContainerEvent e) {
                log.add("removed " + e.getChild().getName() + " from " + e.getContainer().getName());
            }
        });
        return c;
    }

    /** Returns what was logged once the events posted so far are dispatched, and clears it. */
    String events() throws Exception {
        // The empty runnable is queued behind every event posted so far, so when invokeAndWait
        // returns, their listeners have already written to the log.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        String s = log.toString();
        // Clearing the log means the next call returns only events from later actions.
        log.clear();
        return s;
    }

    @Test
    public void childrenKeepTheOrderOfTheirIndexesAndEachChangeTellsTheContainerListener() throws Exception {
        Container box = logging("box");
        Container other = logging("other");
        Component a = leaf("a");
        Component b = leaf("b");
        Component c = leaf("c");
        box.add(a);
        // Index 0 puts b before a, giving [b, a]. The three-argument add at index 1 then yields
        // [b, c, a]. The log follows the order of the calls, not of the indexes.
        box.add(b, 0);
        box.add(c, null, 1);
        assertArrayEquals(new Component[] { b, c, a }, box.getComponents());
        assertEquals("[added a to box, added b to box, added c to box]", events());

        // Removing index 1 takes out c. Adding a to other first removes it from box, which logs
        // "removed a from box" before "added a to other".
        box.remove(1);
        other.add(a);
        assertArrayEquals(new Component[] { b }, box.getComponents());
        assertSame(other, a.getParent());
        assertNull(c.getParent());
        box.add(c);
        // Here box holds [b, c], and the expected log shows removeAll taking c before b, so the
        // last child goes first.
        box.removeAll();
        assertEquals(0, box.getComponentCount());
        assertNull(b.getParent());
        assertEquals("[removed c from box, removed a from box, added a to other, added c to box,"
            + " removed c from box, removed b from box]", events());
    }

    @Test
    public void addingAChildAtTheEndOfItsOwnContainerMovesItLast() {
        Container top = new Container();
        Component a = leaf("a"), b = leaf("b"), d = leaf("d"), m = leaf("m");
        top.add(a);
        top.add(b);
        top.add(d);
        top.add(m);
        // b is already a child and the count is 4. The expected order shows that this index is
        // accepted even though only three other children remain, and b ends up last.
        top.add(b, top.getComponentCount());
        assertArrayEquals(new Component[] { a, d, m, b }, top.getComponents());
        assertSame(top, b.getParent());
    }

    @Test
    public void addRefusesLoopsWindowsAndBadIndexes() {
        Container outer = new Container();
        Container inner = new Container();
        outer.add(inner);
        Component[] bad = { outer, inner, new Frame(), leaf("x") };
        // -1 appends, and 2 is past the end of the empty inner. Adding outer would make a loop,
        // inner would become its own child, and a Frame is refused as a child.
        int[] index = { -1, -1, -1, 2 };
        for (int i = 0; i < bad.length; i++) {
            try {
                inner.add(bad[i], index[i]);
                fail("added " + bad[i]);
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            // Removing from an empty container fails with the same exception type, not with an
            // index exception.
            inner.remove(0);
            fail();
        } catch (IllegalArgumentException e) {
        }
        // No failed add left a child behind.
        assertEquals(0, inner.getComponentCount());
    }

    @Test
    public void unnamedComponentsGetAKeptNumberedDefaultName() {
        Component a = new Leaf();
        Component b = new Leaf();
        assertTrue(a.getName().startsWith("component"));
        assertNotEquals(a.getName(), b.getName());
        // The generated name is kept, so repeated calls agree.
        assertEquals(a.getName(), a.getName());
        Container c = new Container();
        assertTrue(c.getName().startsWith("container"));
        c.setName(null);
        // Null is stored as given, not replaced by a newly generated name.
        assertNull(c.getName());
    }

    @Test
    public void unsetColoursAndFontsComeFromTheNearestAncestorThatHasThem() {
        Frame frame = new Frame();
        Container box = new Container();
        Component a = leaf("a");
        box.add(a);
        // Outside any frame, nothing up the chain sets a foreground, so the inherited value is
        // null.
        assertNull(a.getForeground());
        frame.add(box);
        assertEquals(Color.black, a.getForeground());
        assertEquals(Color.white, a.getBackground());
        assertSame(frame.getFont(), a.getFont());

        Color red = new Color(255, 0, 0);
        Font big = new Font("dialog", Font.BOLD, 30);
        box.setForeground(red);
        box.setFont(big);
        assertSame(red, a.getForeground());
        assertSame(big, a.getFont());
        Color blue = new Color(0, 0, 255);
        a.setForeground(blue);
        assertSame(blue, a.getForeground());
        // Clearing a's own colour makes it inherit box's red again.
        a.setForeground(null);
        assertSame(red, a.getForeground());
    }

    @Test
    public void hitTestsFindTheFirstChildUnderThePointOrTheDeepestVisibleOne() {
        Container root = new Container();
        // In root coordinates, box spans 10..59 by 20..69, a spans 15..24 by 25..34, and b spans
        // 18..37 by 28..47.
        root.setBounds(0, 0, 100, 100);
        Container box = new Container();
        box.setBounds(10, 20, 50, 50);
        root.add(box);
        Component a = leaf("a");
        a.setBounds(5, 5, 10, 10);
        Component b = leaf("b");
        b.setBounds(8, 8, 20, 20);
        box.add(a);
        box.add(b);

        // getComponentAt looks only at direct children, so a point inside a still gives box.
        assertSame(box, root.getComponentAt(16, 26));
        // The point (9,9) lies in both a and b; a was added first and wins.
        assertSame(a, box.getComponentAt(9, 9));
        assertSame(b, box.getComponentAt(20, 20));
        // The point is inside box but in no child, so box itself is returned.
        assertSame(box, box.getComponentAt(40, 40));
        // An x of 50 equals box's width and so lies just outside it.
        assertNull(box.getComponentAt(50, 0));
        // findComponentAt descends: (19,29) is (9,9) in box, which is inside a.
        assertSame(a, root.findComponentAt(19, 29));
        assertSame(root, root.findComponentAt(90, 90));
        assertNull(root.findComponentAt(-1, 0));

        a.setVisible(false);
        // findComponentAt skips hidden components, so it finds b, which also covers the point.
        assertSame(b, root.findComponentAt(19, 29));
        // Box-relative (6,6) lies only inside the hidden a, so box is the deepest visible
        // component there.
        assertSame(box, root.findComponentAt(16, 26));
        // getComponentAt ignores visibility.
        assertSame(a, box.getComponentAt(6, 6));
        box.setVisible(false);
        assertSame(root, root.findComponentAt(19, 29));
    }

    @Test
    public void eachRealChangeOfBoundsOrVisibilityReachesTheComponentListener() throws Exception {
        Component a = leaf("a");
        a.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                log.add("resized");
            }

            public void componentMoved(ComponentEvent e) {
                log.add("moved");
            }

            public void componentShown(ComponentEvent e) {
                log.add("shown");
            }

            public void componentHidden(ComponentEvent e) {
                log.add("hidden");
            }
        });
        // The expected log shows that calls leaving bounds or visibility unchanged report nothing.
        // That covers this call, the repeated setBounds, the first setVisible(true) and the second
        // setVisible(false).
        a.setBounds(0, 0, 0, 0);
        a.setLocation(7, 5);
        a.setSize(12, 10);
        a.setBounds(7, 5, 12, 10);
        a.setVisible(true);
        a.setVisible(false);
        a.setVisible(false);
        a.setVisible(true);
        assertEquals("[moved, resized, hidden, shown]", events());
        a.setBounds(1, 2, 3, 4);
        // A call that changes size and location together reports resized before moved.
        assertEquals("[resized, moved]", events());
        assertEquals(new Rectangle(1, 2, 3, 4), a.getBounds());
    }
}
