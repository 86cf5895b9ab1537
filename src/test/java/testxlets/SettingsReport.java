/*
 * main runs one probe after another on a single frame and prints each result, calling settle
 * between steps so that pending paints have run before flags are read. The static fields are
 * shared between main and the image-production threads.
 */
package testxlets;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/**
 * Test program: prints, one line each, what the awt.properties settings change: the event support
 * properties, whether repainting a child repaints the frame, which threads paint a FaaComponent, how
 * many image productions run at once, how long a MediaTracker sleeps between polls, key texts.
 */
public class SettingsReport {
    /**
     * Guarded by the class lock; most is volatile so main sees the peak.
     */
    static int running;
    static volatile int most;
    static volatile boolean framePainted;

    /** Never completes its image; a production takes the given time and counts how many run at once. */
    static class SlowProducer implements ImageProducer {
        final int ms;

        SlowProducer(int ms) {
            this.ms = ms;
        }

        /**
         * Never calls the consumer, so the image never completes; the production only counts and
         * sleeps.
         */
        public void startProduction(ImageConsumer ic) {
            synchronized (SettingsReport.class) {
                // Three overlapping productions push most to 3; if they run one after another it
                // stays at 1.
                most = Math.max(most, ++running);
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
            }
            synchronized (SettingsReport.class) {
                running--;
            }
        }

        public void addConsumer(ImageConsumer ic) {
        }

        public boolean isConsumer(ImageConsumer ic) {
            return false;
        }

        public void removeConsumer(ImageConsumer ic) {
        }

        public void requestTopDownLeftRightResend(ImageConsumer ic) {
        }
    }

    /**
     * The sleep lets asynchronous repaints be queued; the empty invokeAndWait then returns only
     * after the events queued before it are dispatched.
     */
    static void settle() throws Exception {
        Thread.sleep(200);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Frame frame = new Frame() {
            public void paint(Graphics g) {
                framePainted = true;
                super.paint(g);
            }
        };
        frame.setLayout(null);
        frame.setBounds(0, 0, 320, 240);
        Component child = new Component() {
        };
        child.setBounds(10, 10, 50, 50);
        frame.add(child);
        Component faa = new FaaComponent();
        faa.setBounds(100, 10, 50, 50);
        frame.add(faa);
        frame.setVisible(true);
        System.out.println(System.getProperty("java.awt.event.MouseEvent.supportLevel") + " "
            + System.getProperty("java.awt.event.KeyEvent.supportMask"));

        settle();
        // Reset after the first paint, so only a paint caused by child.repaint sets it.
        framePainted = false;
        child.repaint();
        settle();
        System.out.println("frame repainted with its child " + framePainted);
        System.out.println("faa painted by a daemon " + FaaComponent.paintedByDaemon + ", by a paint pass " + FaaComponent.paintedByOther);

        Toolkit tk = Toolkit.getDefaultToolkit();
        for (int i = 0; i < 3; i++) {
            // Width and height of -1 ask for the unscaled image; with a null observer nothing is
            // notified.
            tk.prepareImage(tk.createImage(new SlowProducer(300)), -1, -1, null);
        }
        // Long enough for three parallel 300 ms productions to overlap. Run one after another they
        // would take 900 ms, but most would still read 1.
        Thread.sleep(700);
        System.out.println("image productions at once " + most);

        MediaTracker tracker = new MediaTracker(frame);
        tracker.addImage(tk.createImage(new SlowProducer(0)), 0);
        long start = System.currentTimeMillis();
        // The image never completes, so the wait ends by timeout; a 1 ms limit that takes 300 ms
        // or more shows the tracker's poll interval.
        tracker.waitForAll(1);
        System.out.println("tracker waited 300 ms or more " + (System.currentTimeMillis() - start >= 300));

        // Key code 65 is VK_A; the second text is for Ctrl plus Shift.
        System.out.println(KeyEvent.getKeyText(65) + " " + KeyEvent.getKeyModifiersText(InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        // Ends the program, since the shown frame would otherwise keep AWT running.
        System.exit(0);
    }
}
