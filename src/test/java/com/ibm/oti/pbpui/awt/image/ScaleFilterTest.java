/*
 * Checks scaled instances, crop and scale filters, and MemoryImageSource colour models and
 * animation by reading pixels back through TestImages.rgb, which loads an image and draws it
 * offscreen. Most cases start from DrawImageTest.quad and compare against QUAD_X2. Others cover a
 * source still loading when it is scaled, many crops of one source prepared at once, prepareImage
 * at a given size, and a second production from a loaded scaled image.
 */
package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.CropImageFilter;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.ReplicateScaleFilter;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** Scaled instances, image filters and MemoryImageSource. */
public class ScaleFilterTest {
    static final int R = DrawImageTest.R, G = DrawImageTest.G, B = DrawImageTest.B, K = DrawImageTest.K;
    static final Toolkit TK = Toolkit.getDefaultToolkit();
    /**
     * The expected 4x4 result of doubling each pixel of a 2x2 image whose rows are R G and B K, as
     * the crop check below also implies.
     */
    static final int[] QUAD_X2 = { R, R, G, G, R, R, G, G, B, B, K, K, B, B, K, K };

    /**
     * Wraps the source's producer, so the filter sees each pixel on its way to the new image.
     */
    static Image filtered(Image img, ImageFilter f) {
        return TK.createImage(new FilteredImageSource(img.getSource(), f));
    }

    @Test
    public void scaledInstancesAndFilters() throws Exception {
        Image img = DrawImageTest.quad();
        assertArrayEquals(QUAD_X2, TestImages.rgb(img.getScaledInstance(4, 4, Image.SCALE_DEFAULT)));
        // A size below 1 keeps the aspect ratio.
        Image wide = img.getScaledInstance(6, -1, Image.SCALE_FAST);
        // Loading comes first because the height is not known until the source reports its size.
        TestImages.load(wide);
        // The 2x2 source is square, so a width of 6 with a height of -1 gives a height of 6.
        assertEquals(6, wide.getHeight(null));
        // The crop takes column x = 1 across both rows: G above K.
        assertArrayEquals(new int[] { G, K }, TestImages.rgb(filtered(img, new CropImageFilter(1, 0, 1, 2))));
        assertArrayEquals(QUAD_X2, TestImages.rgb(filtered(img, new ReplicateScaleFilter(4, 4))));
        // The average of red, green, blue and black.
        assertArrayEquals(new int[] { 0xff404040 }, TestImages.rgb(filtered(img, new AreaAveragingScaleFilter(1, 1))));
        // Each output pixel averages one column: R with B gives 0x80 red and blue, and G with K
        // gives 0x80 green.
        assertArrayEquals(new int[] { 0xff800080, 0xff008000 }, TestImages.rgb(filtered(img, new AreaAveragingScaleFilter(2, 1))));
    }

    @Test
    public void aScaledCopyOfALoadingImageTakesTheSizeTheSourceGives() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Image src = TestImages.slow(21, 19, gate);
        // Loading starts but stays blocked on the gate, so the scaled copy is made before the
        // source has given its size.
        TK.prepareImage(src, -1, -1, null);
        Image scaled = src.getScaledInstance(42, -1, Image.SCALE_DEFAULT);
        gate.countDown();
        assertEquals(ImageObserver.ALLBITS, TestImages.load(scaled) & ImageObserver.ALLBITS);
        assertEquals(42, scaled.getWidth(null));
        // The height follows the source's aspect: 19 * 42 / 21 = 38.
        assertEquals(38, scaled.getHeight(null));
    }

    @Test
    public void aLoadedScaledImageCompletesEachConsumerOnce() throws Exception {
        Image scaled = DrawImageTest.quad().getScaledInstance(4, 4, Image.SCALE_DEFAULT);
        TestImages.load(scaled);
        final int[] done = new int[1];
        // This consumer's imageComplete must be counted once, and not again when the plain
        // ImageFilter below starts another production.
        scaled.getSource().startProduction(new ImageFilter() {
            public void imageComplete(int status) {
                done[0]++;
            }
        });
        scaled.getSource().startProduction(new ImageFilter());
        assertEquals(1, done[0]);
    }

    @Test(timeout = 20000)
    public void cropsOfOneImagePreparedAtOnceAllComplete() throws Exception {
        Image img = DrawImageTest.quad();
        Image[] crops = new Image[8];
        for (int i = 0; i < crops.length; i++) {
            // x alternates between 0 and 1 and y is 0 for i < 4 and 1 after, so each pixel is
            // cropped twice; all eight are prepared before any is awaited, so their productions of
            // one source overlap.
            crops[i] = filtered(img, new CropImageFilter(i % 2, i / 4, 1, 1));
            TK.prepareImage(crops[i], -1, -1, null);
        }
        for (int i = 0; i < crops.length; i++) {
            assertEquals(ImageObserver.ALLBITS, TestImages.load(crops[i]) & ImageObserver.ALLBITS);
        }
    }

    @Test
    public void prepareImageWithASizePreparesAScaledImage() throws Exception {
        Image img = DrawImageTest.quad();
        MediaTrackerTest.Observer o = new MediaTrackerTest.Observer();
        // Preparing at 4x6 stretches the 2x2 source unevenly; that scaled image is not loaded yet,
        // so the call returns false.
        assertFalse(TK.prepareImage(img, 4, 6, o));
        // The size of the scaled image, then its end.
        assertTrue(o.await(ImageObserver.ALLBITS).startsWith("3 4x6;32 "));
    }

    @Test
    public void memoryImageSourcesWithDirectAndIndexColorModels() throws Exception {
        // With the default ARGB model, the half-transparent pixel is expected back unchanged.
        assertArrayEquals(new int[] { 0x80123456, R }, TestImages.rgb(TK.createImage(new MemoryImageSource(2, 1, new int[] { 0x80123456, R }, 0, 2))));
        // Red in the low byte; alpha in the top byte as in the default model.
        DirectColorModel abgr = new DirectColorModel(32, 0xff, 0xff00, 0xff0000, 0xff000000);
        // 0xff0000ff has red in the low byte and 0xffff0000 has blue in the third byte, so the
        // result is red, then blue.
        assertArrayEquals(new int[] { R, B }, TestImages.rgb(TK.createImage(new MemoryImageSource(2, 1, abgr, new int[] { 0xff0000ff, 0xffff0000 }, 0, 2))));
        DirectColorModel rgb565 = new DirectColorModel(16, 0xf800, 0x7e0, 0x1f);
        // 0xf800 fills every red bit and 0x7e0 every green bit.
        assertArrayEquals(new int[] { R, G }, TestImages.rgb(TK.createImage(new MemoryImageSource(2, 1, rgb565, new int[] { 0xf800, 0x7e0 }, 0, 2))));
        // Index 1 is transparent; the pixels start at offset 1 with rows of 4.
        IndexColorModel icm = new IndexColorModel(2, 3, new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255 }, 0, false, 1);
        byte[] pixels = { 9, 0, 1, 2, 9, 2, 1, 0 };
        // The entries are red, green (transparent) and blue; row 0 is pixels[1..3] = 0, 1, 2 and
        // row 1 is pixels[5..7] = 2, 1, 0; the 9s are never read, and the transparent index reads
        // back as 0.
        assertArrayEquals(new int[] { R, 0, B, B, 0, R }, TestImages.rgb(TK.createImage(new MemoryImageSource(3, 2, icm, pixels, 1, 4))));
        // An alpha table with a half-transparent entry but no zero entry.
        IndexColorModel half = new IndexColorModel(1, 2, new byte[] { (byte) 255, 0 }, new byte[2], new byte[] { 0, (byte) 255 }, new byte[] { (byte) 128, (byte) 255 });
        // Entry 0 is red at alpha 128, and entry 1 is opaque blue.
        assertArrayEquals(new int[] { 0x80ff0000, B }, TestImages.rgb(TK.createImage(new MemoryImageSource(2, 1, half, new byte[] { 0, 1 }, 0, 2))));
    }

    @Test
    public void animatedMemoryImageSource() throws Exception {
        int[] pixels = { R };
        MemoryImageSource src = new MemoryImageSource(1, 1, pixels, 0, 1);
        // The source is made animated before the images are created, so both images stay its
        // consumers and receive every new frame.
        src.setAnimated(true);
        Image a = TK.createImage(src), b = TK.createImage(src);
        assertArrayEquals(new int[] { R }, TestImages.rgb(a));
        assertArrayEquals(new int[] { R }, TestImages.rgb(b));
        int frame = ImageObserver.FRAMEBITS | ImageObserver.ALLBITS;
        // While the source is animated, a frame is reported but ALLBITS is not.
        assertEquals(ImageObserver.FRAMEBITS, TK.checkImage(a, -1, -1, null) & frame);
        // The source keeps this array, so changing it and calling newPixels sends a new frame to
        // both a and b.
        pixels[0] = B;
        src.newPixels();
        assertArrayEquals(new int[] { B }, TestImages.rgb(a));
        assertArrayEquals(new int[] { B }, TestImages.rgb(b));
        // Ending the animation completes every image of the source.
        src.setAnimated(false);
        assertEquals(frame, TK.checkImage(a, -1, -1, null) & frame);
        assertEquals(frame, TK.checkImage(b, -1, -1, null) & frame);
    }
}
