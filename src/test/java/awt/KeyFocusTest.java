/*
 * Tests keyboard input and focus: native key events handed to the DVB event manager, focus moves
 * from requestFocus, transferFocus and removal, and two scripted program runs whose printed output
 * or screen pixels are checked. Probe components write every focus and key callback into the
 * shared log. events() first flushes the AWT event queue, then reads and clears the log, so each
 * assertion sees only what happened since the previous call. JUnit builds a new instance, and so a
 * new frame, for each test, and dispose() releases that frame afterwards.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.pbpui.awt.impl.DVBEventManagerImpl;
import com.ibm.oti.pbpui.jni.GimletEvent;
import com.ibm.oti.pbpui.jni.GimletKeyEventParam;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dvb.event.EventManager;
import org.junit.After;
import org.junit.Test;

import testutil.ProgramRun;

/** Key events from the native layer reach the focus owner; focus moves with FocusEvents. */
public class KeyFocusTest {
    /**
     * Synchronized because the listeners add entries on the event dispatch thread while the test
     * thread reads and clears the list.
     */
    final List log = Collections.synchronizedList(new ArrayList());
    final Frame frame = new Frame();

    /** Logs the focus and key events it gets as "name event". */
    class Probe extends Component implements FocusListener, KeyListener {
        /**
         * Only decides isFocusTraversable: transferFocus skips a probe that is not traversable,
         * yet requestFocus still gives it the focus, as probe b shows.
         */
        final boolean traversable;

        Probe(String name, boolean traversable) {
            setName(name);
            this.traversable = traversable;
            // Each probe listens to its own events, so the log shows exactly what the component
            // received.
            addFocusListener(this);
            addKeyListener(this);
        }

        public boolean isFocusTraversable() {
            return traversable;
        }

        public void focusGained(FocusEvent e) {
            log.add(getName() + " gained");
        }

        public void focusLost(FocusEvent e) {
            log.add(getName() + " lost");
        }

        /**
         * Pressed and released log the key code, typed logs the character, since a typed event
         * carries the character rather than a code.
         */
        public void keyPressed(KeyEvent e) {
            log.add(getName() + " pressed " + e.getKeyCode());
        }

        public void keyTyped(KeyEvent e) {
            log.add(getName() + " typed " + e.getKeyChar());
        }

        public void keyReleased(KeyEvent e) {
            log.add(getName() + " released " + e.getKeyCode());
        }
    }

    Probe add(Container to, String name, boolean traversable) {
        Probe p = new Probe(name, traversable);
        to.add(p);
        return p;
    }

    void show() {
        frame.setSize(200, 100);
        frame.setVisible(true);
    }

    /** Returns what was logged once the events posted so far are dispatched, and clears it. */
    String events() throws Exception {
        // The empty task runs only after every event queued before it has been dispatched, because
        // the queue runs its entries in order.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        String s = log.toString();
        log.clear();
        return s;
    }

    /** Hands a key event to the event manager as the native event thread does. */
    static boolean nativeKey(int id, int code, char c) {
        // Returns handleEvent's result; the last test expects false with no focus owner, with a
        // disabled owner and once the window is closing, and true otherwise.
        return ((DVBEventManagerImpl) EventManager.getInstance()).handleEvent(new GimletEvent(id, new GimletKeyEventParam(code, c, 0)));
    }

    @After
    public void dispose() {
        frame.dispose();
    }

    @Test
    public void nativeKeysReachTheFocusOwnerWhichTabMovesOnAndDisablingSilences() throws Exception {
        // Each "key" sends a code and an optional character given in hex; "key 9" sends none,
        // which appears in the output as 65535 (CHAR_UNDEFINED).
        ProgramRun run = ProgramRun.run(new String[] {
            "sleep 1000", "key 65 0x61", "sleep 100", "key 9", "sleep 100", "key 66 0x62", "sleep 100",
            "key 68", "sleep 100", "key 69", "sleep 200", "exit 0" }, "testxlets.InputHalves");
        // The program's error output is the failure message, so a crash shows its stack trace.
        assertEquals(run.err, 0, run.exitCode);
        // Releasing TAB moves the focus to "right", releasing 'D' disables it: the 'E' reaches no one.
        assertEquals("left focusGained true\n"
            + "left pressed 65 97\nleft typed 0 97\nleft released 65 97\n"
            + "left pressed 9 65535\nleft released 9 65535\n"
            + "left focusLost false\nright focusGained true\n"
            + "right pressed 66 98\nright typed 0 98\nright released 66 98\n"
            + "right pressed 68 65535\nright released 68 65535\n", run.out);
    }

    @Test
    public void anXletInTheManagerFrameRedrawsOnItsKeys() throws Exception {
        // The manager loads KeyXlet from the test classes; the first sleep lets it start before
        // RIGHT (39) and then ENTER (10, character 10) are sent.
        ProgramRun run = ProgramRun.run(new String[] { "sleep 1500", "key 39", "sleep 200", "key 10 10", "sleep 300", "exit 0" },
            "com.ibm.oti.xlet.XletApplicationManager", "-name:testxlets.KeyXlet", "-path:" + ProgramRun.testClasses());
        assertEquals(run.err, 0, run.exitCode);
        // RIGHT moved the half transparent square off the white stripe at x 60; ENTER made it green.
        assertEquals(0xffffff, run.pixel(60, 90));
        assertEquals(0x7fff7f, run.pixel(160, 90));
        assertEquals(0x00807f, run.pixel(160, 60));
    }

    @Test
    public void requestFocusMovesTheFocusOnlyToComponentsThatAreShowable() throws Exception {
        Probe a = add(frame, "a", true);
        Probe b = add(frame, "b", false);
        Probe hidden = add(frame, "hidden", true);
        hidden.setVisible(false);
        Probe outside = new Probe("outside", true);
        a.requestFocus();
        // The frame is not showing yet, so the request changes nothing and no event is logged.
        assertEquals("[]", events());

        show();
        a.requestFocus();
        // b is not traversable but still takes the focus on request; asking again while it already
        // has the focus logs nothing more.
        b.requestFocus();
        b.requestFocus();
        hidden.requestFocus();
        // hidden is not visible and outside was never added, so neither request moves the focus.
        outside.requestFocus();
        assertEquals("[a gained, a lost, b gained]", events());
        assertSame(b, frame.getFocusOwner());
        assertTrue(b.hasFocus());
        assertFalse(a.hasFocus());
        assertFalse(outside.hasFocus());
    }

    @Test
    public void transferFocusSkipsWhatCannotTakeItWrapsAroundAndFallsBackToTheParent() throws Exception {
        // The search for the next owner stays among the siblings of one container: from a it skips
        // plain (not traversable), disabled and hidden to reach b, and from b it wraps round to a
        // without entering box.
        Probe a = add(frame, "a", true);
        add(frame, "plain", false);
        add(frame, "disabled", true).setEnabled(false);
        add(frame, "hidden", true).setVisible(false);
        Probe b = add(frame, "b", true);
        Container box = new Container();
        frame.add(box);
        Probe only = add(box, "only", true);
        show();

        a.requestFocus();
        a.transferFocus();
        b.transferFocus();
        assertEquals("[a gained, a lost, b gained, b lost, a gained]", events());
        only.requestFocus();
        // only has no sibling that can take the focus, so the focus goes to its parent box.
        only.transferFocus();
        assertSame(box, frame.getFocusOwner());
    }

    @Test
    public void removingTheFocusOwnerOrItsContainerGivesTheFocusToTheWindow() throws Exception {
        Container box = new Container();
        Probe inner = add(box, "inner", true);
        frame.add(box);
        Probe a = add(frame, "a", true);
        show();

        inner.requestFocus();
        // Removing the container that holds the focus owner hands the focus to the frame itself.
        frame.remove(box);
        assertSame(frame, frame.getFocusOwner());
        a.requestFocus();
        frame.remove(a);
        assertSame(frame, frame.getFocusOwner());
        frame.add(box);
        // A plain container can hold the focus too, and loses it when it is removed.
        box.requestFocus();
        frame.remove(box);
        assertSame(frame, frame.getFocusOwner());
        assertFalse(box.hasFocus());
    }

    @Test
    public void keysGoOnlyToAnEnabledFocusOwnerAndEscapeClosesTheWindowInstead() throws Exception {
        Probe a = add(frame, "a", true);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                log.add("closing");
            }
        });
        show();
        // Drains and discards the events from showing the frame, so the next check starts from an
        // empty log.
        events();
        // No component has the focus yet, so the key reaches no one and handleEvent gives false.
        assertFalse(nativeKey(KeyEvent.KEY_PRESSED, 65, 'a'));

        a.requestFocus();
        assertTrue(nativeKey(KeyEvent.KEY_PRESSED, 65, 'a'));
        assertTrue(nativeKey(KeyEvent.KEY_TYPED, 0, 'a'));
        assertEquals("[a gained, a pressed 65, a typed a]", events());

        a.setEnabled(false);
        // A disabled focus owner gets no key, and nothing is logged for it.
        assertFalse(nativeKey(KeyEvent.KEY_RELEASED, 65, 'a'));
        a.setEnabled(true);
        // ESC is pressed and released: the press reaches a, the release reaches no listener of a
        // and instead makes the window's windowClosing fire.
        assertTrue(nativeKey(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertTrue(nativeKey(KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertEquals("[a pressed 27, closing]", events());
        // The closing window takes no more input.
        assertFalse(frame.isEnabled());
        assertFalse(nativeKey(KeyEvent.KEY_PRESSED, 65, 'a'));
        assertEquals("[]", events());
    }
}
