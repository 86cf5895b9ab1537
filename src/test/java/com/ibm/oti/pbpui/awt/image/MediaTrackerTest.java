/*
 * Exercises MediaTracker on a decodable PNG and a non-image, Toolkit.prepareImage and checkImage
 * on each, an observer that joins a slow image mid-load, and a producer that throws. The nested
 * Observer records every imageUpdate as "flags wxh;" and lets a test block until a flag appears;
 * ScaleFilterTest reuses it. DONE is the shared mask after which both Observer and the lambda
 * observer decline further updates.
 */
package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** MediaTracker, prepareImage and checkImage report loading, completion and errors. */
public class MediaTrackerTest {
    /**
     * ALLBITS, ERROR and ABORT are 32, 64 and 128; once any is seen, an observer returns false to
     * ask for no more updates.
     */
    static final int DONE = ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT;

    @Test
    public void tracksLoadingCompletionAndErrors() throws Exception {
        Image good = ImageDecodeTest.fromBytes(TestImages.png(3, 2, ImageDecodeTest.RGBA));
        Image bad = ImageDecodeTest.fromBytes("not an image".getBytes());
        MediaTracker mt = new MediaTracker(new Container());
        // Separate IDs let checkID and waitForID(1) start and wait on the good image alone,
        // leaving bad unstarted until waitForAll.
        mt.addImage(good, 1);
        mt.addImage(bad, 2);
        // Nothing is loaded before it is asked for.
        assertEquals(0, mt.statusAll(false));
        assertFalse(mt.checkID(1));
        mt.waitForID(1);
        assertTrue(mt.checkID(1));
        // statusAll ORs each image's status; bad has not started and adds nothing, so only good's
        // COMPLETE shows.
        assertEquals(MediaTracker.COMPLETE, mt.statusAll(false));
        assertFalse(mt.isErrorAny());
        // All done, but not all loaded.
        assertFalse(mt.waitForAll(5000));
        assertTrue(mt.checkAll());
        // Good is COMPLETE (8) and bad ERRORED (4), so the OR is 12.
        assertEquals(MediaTracker.COMPLETE | MediaTracker.ERRORED, mt.statusAll(false));
        assertTrue(mt.isErrorAny());
        assertArrayEquals(new Object[] { bad }, mt.getErrorsAny());
    }

    /** Records the flags and size of each update until the image is done. */
    static class Observer implements ImageObserver {
        StringBuffer updates = new StringBuffer();

        /**
         * Appends, for example, "3 3x2;" for WIDTH|HEIGHT on a 3x2 image and wakes any await.
         */
        public synchronized boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
            updates.append(flags).append(' ').append(w).append('x').append(h).append(';');
            notifyAll();
            return (flags & DONE) == 0;
        }

        synchronized String await(int flag) throws InterruptedException {
            // Waits at most 50 times 100 ms, about 5 s, for the flag's decimal value followed by a
            // space, such as "32 " for ALLBITS; on timeout it still returns what arrived, so a
            // failing assert shows it.
            for (int i = 0; i < 50 && updates.indexOf(flag + " ") < 0; i++) {
                wait(100);
            }
            return updates.toString();
        }
    }

    @Test
    public void anObserverThatArrivesWhileTheImageLoadsIsToldToo() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        Image img = TestImages.slow(3, 2, gate);
        Observer first = new Observer();
        // The second arrives while the image loads: the pixels come once it has been told the
        // state at its call, and it may have to wait for the end of production to join.
        final BlockingQueue told = new LinkedBlockingQueue();
        // The gate opens only on this observer's first update, so the slow image sends no pixels
        // until it has been told something.
        ImageObserver second = (i, flags, x, y, w, h) -> {
            gate.countDown();
            told.add(flags);
            return (flags & DONE) == 0;
        };
        Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, first);
        Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, second);
        assertTrue(first.await(ImageObserver.ALLBITS).endsWith("32 3x2;"));
        // Drains what the second observer was told until a value has ALLBITS; a null from a 5 s
        // poll fails the test.
        for (int flags = 0; (flags & ImageObserver.ALLBITS) == 0; ) {
            Object f = told.poll(5, TimeUnit.SECONDS);
            assertNotNull(f);
            flags = (Integer) f;
        }
    }

    @Test
    public void prepareAndCheckImageReportProgress() throws Exception {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Image img = ImageDecodeTest.fromBytes(TestImages.png(3, 2, ImageDecodeTest.RGBA));
        Observer o = new Observer();
        assertFalse(tk.prepareImage(img, -1, -1, o));
        // First the state at the call, then the size, the pixels and the end.
        assertEquals("0 -1x-1;3 3x2;8 3x2;32 3x2;", o.await(ImageObserver.ALLBITS));
        assertTrue(tk.prepareImage(img, -1, -1, null));
        // 1 + 2 + 8 + 32 = 43: a finished image keeps reporting its size and bits.
        assertEquals(ImageObserver.WIDTH | ImageObserver.HEIGHT | ImageObserver.SOMEBITS | ImageObserver.ALLBITS,
            tk.checkImage(img, -1, -1, null));

        Image bad = ImageDecodeTest.fromBytes("not an image".getBytes());
        o = new Observer();
        // checkImage does not start loading, so an image never prepared reports 0.
        assertEquals(0, tk.checkImage(bad, -1, -1, null));
        assertFalse(tk.prepareImage(bad, -1, -1, o));
        // 64 is ERROR; the size stays -1x-1 because nothing decoded.
        assertEquals("0 -1x-1;64 -1x-1;", o.await(ImageObserver.ERROR));
        assertTrue(tk.prepareImage(bad, -1, -1, null));
        assertEquals(ImageObserver.ERROR, tk.checkImage(bad, -1, -1, null));
    }

    @Test
    public void aProducerThatThrowsWhileLoadingAbortsTheImage() throws Exception {
        Image img = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(1, 1, new int[1], 0, 1) {
            public void startProduction(ImageConsumer ic) {
                throw new IllegalStateException("no pixels");
            }
        });
        // Only the ABORT bit is checked; other bits may also be set.
        assertEquals(ImageObserver.ABORT, TestImages.load(img) & ImageObserver.ABORT);
    }
}
