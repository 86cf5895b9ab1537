/*
 * Tests painting of a showing frame: which Probe children get painted, in which order and with
 * which clip after repaint, validate and visibility changes; that every Graphics used is disposed
 * even when update throws; and what a separate program leaves on the screen. The frame's update
 * and each Probe's paint write into the log and graphics lists, and painted() flushes the event
 * queue before returning and clearing the log. The expected logs show children painted from the
 * last added to the first.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.pbpui.awt.impl.DVBGraphicsImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import testutil.ProgramRun;

/** Painting of a showing tree: who is painted, with which clip, and what reaches the screen. */
public class PaintTest {
    /**
     * Synchronized because paints add on the event dispatch thread while the test thread reads.
     */
    final List log = Collections.synchronizedList(new ArrayList());
    /** Every graphics that the frame and the probes were painted with. */
    final List graphics = Collections.synchronizedList(new ArrayList());
    /**
     * Volatile because the test thread sets it and update reads it on the event dispatch thread.
     */
    volatile boolean failing;

    final Frame frame = new Frame() {
        public void update(Graphics g) {
            log.add("update");
            graphics.add(g);
            // The children are painted before the exception is thrown, so the log still shows
            // them.
            super.update(g);
            if (failing) {
                throw new IllegalStateException("thrown on purpose by a test paint");
            }
        }
    };

    /** Logs "NAME x,y,w,h" with the clip it is painted with. */
    class Probe extends Component {
        Probe(String name, int x, int y, int w, int h) {
            setName(name);
            setBounds(x, y, w, h);
        }

        public void paint(Graphics g) {
            graphics.add(g);
            Rectangle r = g.getClipBounds();
            // The clip is in the probe's own coordinates, so a full paint logs 0,0 and its size.
            log.add(getName() + " " + r.x + "," + r.y + "," + r.width + "," + r.height);
        }
    }

    /** Returns what was logged once the events posted so far are dispatched, and clears it. */
    String painted() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        String s = log.toString();
        log.clear();
        return s;
    }

    @After
    public void dispose() {
        frame.dispose();
    }

    @Test
    public void repaintValidateAndVisibilityPaintTheShowingComponentsInTheirClip() throws Exception {
        frame.setLayout(null);
        frame.setBounds(0, 0, 200, 100);
        Probe a = new Probe("a", 10, 10, 50, 40);
        Probe hidden = new Probe("hidden", 20, 20, 10, 10);
        hidden.setVisible(false);
        Container box = new Container();
        box.setBounds(0, 60, 200, 40);
        Probe c = new Probe("c", 5, 5, 20, 20);
        box.add(c);
        frame.add(a);
        frame.add(hidden);
        frame.add(box);
        a.repaint();
        // Nothing paints before the frame is showing.
        assertEquals("[]", painted());

        frame.setVisible(true);
        // hidden is skipped; box's child c comes before a because box was added after a.
        assertEquals("[update, c 0,0,20,20, a 0,0,50,40]", painted());
        a.repaint(2, 3, 4, 5);
        hidden.repaint();
        assertEquals("[update, a 2,3,4,5]", painted());
        box.add(new Probe("d", 30, 5, 10, 10));
        box.validate();
        // Validating box paints only box's children, d before c, and not a.
        assertEquals("[update, d 0,0,10,10, c 0,0,20,20]", painted());
        hidden.setVisible(true);
        // Showing hidden repaints its area, which a covers at 10,10 in a's own coordinates.
        assertEquals("[update, hidden 0,0,10,10, a 10,10,10,10]", painted());
        a.setVisible(false);
        assertEquals("[update, hidden 0,0,10,10]", painted());
        frame.repaint();
        assertEquals("[update, d 0,0,10,10, c 0,0,20,20, hidden 0,0,10,10]", painted());
        frame.setVisible(false);
        frame.repaint();
        c.repaint();
        // Once the frame is hidden neither its repaint nor a child's paints anything.
        assertEquals("[]", painted());
    }

    @Test
    public void everyGraphicsOfAPaintIsDisposedAfterItEvenWhenThePaintThrows() throws Exception {
        frame.setLayout(null);
        frame.setBounds(0, 0, 200, 100);
        frame.add(new Probe("a", 10, 10, 50, 40));
        frame.setVisible(true);
        failing = true;
        frame.repaint();
        assertEquals("[update, a 0,0,50,40, update, a 0,0,50,40]", painted());
        // Every Graphics handed to update or paint, including those of the updates that threw,
        // must be disposed afterwards.
        for (int i = 0; i < graphics.size(); i++) {
            assertTrue(((DVBGraphicsImpl) graphics.get(i)).isDisposed());
        }
    }

    @Test
    public void paintedPixelsReachTheScreenAndLeaveItWhenHidden() throws Exception {
        ProgramRun run = ProgramRun.run(new String[0], "testxlets.RepaintBoxes");
        // The program's error output is the failure message.
        assertEquals(run.err, 0, run.exitCode);
        assertEquals(0xff0000, run.pixel(50, 25));
        // Translucent blue (alpha 128) shows over the black video as half blue, however often it
        // is painted.
        assertEquals(0x000080, run.pixel(150, 25));
        assertEquals(0x000000, run.pixel(250, 25));
        assertEquals(0x000000, run.pixel(50, 125));
        // Only the repainted corner of the changing box takes its second colour.
        assertEquals(0x00ff00, run.pixel(105, 105));
        assertEquals(0xffffff, run.pixel(150, 125));
    }
}
