/*
 * Checks that pointer input becomes MouseEvents for the deepest component under the pointer that
 * has mouse listeners, in that component's own coordinates, with entered, exited and clicked
 * events generated along the way. One test drives raw native input in a child program. The others
 * call show() to build a frame hierarchy, inject events with pointer() and read the outcome with
 * events(). Probe listeners append to the shared log on the event dispatch thread, and events()
 * returns and clears it. dispose() runs after each test, so a visible frame never carries over.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.pbpui.awt.impl.DVBEventManagerImpl;
import com.ibm.oti.pbpui.jni.GimletEvent;
import com.ibm.oti.pbpui.jni.GimletPointEventParam;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dvb.event.EventManager;
import org.junit.After;
import org.junit.Test;

import testutil.ProgramRun;

/** Pointer events from the native layer reach the component under the pointer as MouseEvents. */
public class PointerTest {
    /**
     * Synchronized because Probes add to it on the event dispatch thread while the test thread
     * reads and clears it.
     */
    final List log = Collections.synchronizedList(new ArrayList());
    final Frame frame = new Frame();

    /** Logs the mouse events of the component it listens to as "name event x,y". */
    class Probe implements MouseListener, MouseMotionListener {
        final String name;

        /**
         * Registers itself for both button and motion events, so a probed component counts as
         * listening for every pointer event id.
         */
        Probe(Component c, String name) {
            this.name = name;
            c.addMouseListener(this);
            c.addMouseMotionListener(this);
        }

        /**
         * Coordinates come from the event, so they show the translation into the listening
         * component's space.
         */
        void add(String what, MouseEvent e) {
            log.add(name + " " + what + " " + e.getX() + "," + e.getY());
        }

        public void mousePressed(MouseEvent e) {
            add("pressed", e);
        }

        public void mouseReleased(MouseEvent e) {
            add("released", e);
        }

        public void mouseClicked(MouseEvent e) {
            add("clicked", e);
        }

        public void mouseEntered(MouseEvent e) {
            add("entered", e);
        }

        public void mouseExited(MouseEvent e) {
            add("exited", e);
        }

        public void mouseMoved(MouseEvent e) {
            add("moved", e);
        }

        public void mouseDragged(MouseEvent e) {
            add("dragged", e);
        }
    }

    /**
     * The frame at (10,20) holds a box at (50,0) with two children: "m" at (10,10) listens to the
     * mouse, the one at (40,10) does not. The frame listens too.
     */
    Component m;

    /**
     * Call before pointer(). A null layout keeps the given bounds, so the screen positions used in
     * the tests follow from these numbers alone.
     */
    void show() {
        frame.setLayout(null);
        frame.setBounds(10, 20, 200, 100);
        Container box = new Container();
        box.setBounds(50, 0, 100, 100);
        // Component is abstract, hence the empty anonymous subclasses.
        m = new Component() {
        };
        m.setBounds(10, 10, 20, 20);
        box.add(m);
        // Gets no Probe, so events over it go to the nearest listening ancestor, the frame.
        Component deaf = new Component() {
        };
        deaf.setBounds(40, 10, 20, 20);
        box.add(deaf);
        frame.add(box);
        new Probe(m, "m");
        new Probe(frame, "frame");
        frame.setVisible(true);
    }

    /** Hands a pointer event at screen (x,y) to the event manager and waits until it is dispatched. */
    boolean pointer(int id, int x, int y) throws Exception {
        // The return value tells whether a component took the event; the tests expect false
        // outside the frame.
        boolean handled = ((DVBEventManagerImpl) EventManager.getInstance()).handleEvent(new GimletEvent(id, new GimletPointEventParam(x, y, 0)));
        // The empty task runs only after the events queued before it have been dispatched, so the
        // log is complete when this returns.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return handled;
    }

    /**
     * Clearing here makes each assertion see only the events since the previous call.
     */
    String events() {
        String s = log.toString();
        log.clear();
        return s;
    }

    @After
    public void dispose() {
        frame.dispose();
    }

    @Test
    public void nativePressReleaseAndMoveReachTheComponentUnderThePointer() throws Exception {
        // 503, 501 and 502 are MouseEvent.MOUSE_MOVED, MOUSE_PRESSED and MOUSE_RELEASED, and 16 is
        // BUTTON1_MASK. The press and release are 2,1 apart, so a click follows.
        ProgramRun run = ProgramRun.run(new String[] {
            "sleep 1000", "raw 503 30 20 0", "sleep 100", "raw 501 190 40 16", "sleep 100", "raw 502 192 41 16",
            "sleep 200", "exit 0" }, "testxlets.InputHalves");
        // The child's stderr is the failure message.
        assertEquals(run.err, 0, run.exitCode);
        // The click carries the press position, 30,30, not the release position, 32,31.
        assertEquals("left focusGained true\n"
            + "left moved 10,10\nleft entered 10,10\n"
            + "right pressed 30,30\nleft exited 30,30\nright entered 30,30\n"
            + "right released 32,31\nright clicked 30,30\n", run.out);
    }

    @Test
    public void theDeepestListeningComponentGetsTheEventInItsOwnCoordinates() throws Exception {
        // m sits at frame 10,20 + box 50,0 + its own 10,10 = 70,30 on the screen, so 75,35 reaches
        // it as 5,5.
        show();
        // m is at (70,30) on the screen.
        assertTrue(pointer(MouseEvent.MOUSE_PRESSED, 75, 35));
        // The entered event for m is logged after the press that first brought the pointer over
        // it.
        assertEquals("[m pressed 5,5, m entered 5,5]", events());
        // Over a child that does not listen, the frame gets the event.
        assertTrue(pointer(MouseEvent.MOUSE_RELEASED, 112, 32));
        // 112,32 is over the deaf child (screen 100..120, 30..50), so the frame takes it at
        // 112-10,32-20 = 102,12.
        assertEquals("[frame released 102,12, m exited 102,12, frame entered 102,12]", events());
        // Outside the frame nothing does.
        assertFalse(pointer(MouseEvent.MOUSE_MOVED, 5, 5));
        assertEquals("[]", events());
    }

    @Test
    public void aClickNeedsThePointerToStayWithinFourPixelsOnOneComponent() throws Exception {
        show();
        // Moves onto m first and drops the resulting log, so the press below starts a clean
        // sequence.
        pointer(MouseEvent.MOUSE_MOVED, 71, 31);
        events();
        pointer(MouseEvent.MOUSE_PRESSED, 72, 32);
        pointer(MouseEvent.MOUSE_MOVED, 76, 35);
        pointer(MouseEvent.MOUSE_RELEASED, 76, 35);
        // The move from 72,32 to 76,35 is 4,3 away, within the limit, so a click is reported at
        // the press point, 2,2.
        assertEquals("[m pressed 2,2, m moved 6,5, m released 6,5, m clicked 2,2]", events());

        pointer(MouseEvent.MOUSE_PRESSED, 72, 32);
        pointer(MouseEvent.MOUSE_MOVED, 77, 32);
        pointer(MouseEvent.MOUSE_RELEASED, 72, 32);
        // 77 is 5 pixels from 72, so no click follows, even though the release returns to the
        // press point.
        assertEquals("[m pressed 2,2, m moved 7,2, m released 2,2]", events());

        pointer(MouseEvent.MOUSE_PRESSED, 72, 32);
        pointer(MouseEvent.MOUSE_MOVED, 60, 32);
        pointer(MouseEvent.MOUSE_MOVED, 72, 32);
        pointer(MouseEvent.MOUSE_RELEASED, 72, 32);
        // 60,32 lies between the box edge (60) and m (70), so the frame takes it as 50,12. Having
        // left m, the pointer gets no click even when it comes back.
        assertEquals("[m pressed 2,2, frame moved 50,12, m exited 50,12, frame entered 50,12, "
            + "m moved 2,2, frame exited 2,2, m entered 2,2, m released 2,2]", events());
    }
}
