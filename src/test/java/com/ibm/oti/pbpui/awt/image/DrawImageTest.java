package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import testutil.ProgramRun;

/** Graphics.drawImage in its forms, into offscreen images and onto the screen. */
public class DrawImageTest {
    static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff, K = 0xff000000, W = 0xffffffff;

    /** A loaded 2x2 image: red, green / blue, black. */
    static Image quad() throws InterruptedException {
        Image img = ImageDecodeTest.fromBytes(TestImages.png(2, 2, new int[] { R, G, B, K }));
        TestImages.load(img);
        return img;
    }

    @Test
    public void drawsAtPositionScaledOverBackgroundAndBetweenCorners() throws Exception {
        Image img = quad();
        BufferedImage bi = TestImages.offscreen(4, 4);
        Graphics g = bi.getGraphics();
        assertTrue(g.drawImage(img, 1, 2, null));
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, R, G, 0, 0, B, K, 0 }, bi.getRGB(0, 0, 4, 4, null, 0, 4));

        bi = TestImages.offscreen(5, 3);
        assertTrue(bi.getGraphics().drawImage(img, 0, 0, 4, 2, null));
        assertArrayEquals(new int[] { R, R, G, G, 0, B, B, K, K, 0, 0, 0, 0, 0, 0 }, bi.getRGB(0, 0, 5, 3, null, 0, 5));

        // The background shows through the transparent pixel.
        Image half = ImageDecodeTest.fromBytes(TestImages.png(2, 1, new int[] { R, 0 }));
        TestImages.load(half);
        bi = TestImages.offscreen(3, 1);
        assertTrue(bi.getGraphics().drawImage(half, 0, 0, Color.white, null));
        assertArrayEquals(new int[] { R, W, 0 }, bi.getRGB(0, 0, 3, 1, null, 0, 3));

        // Source column 1 stretched over 4x2, and the whole image mirrored left to right.
        bi = TestImages.offscreen(4, 2);
        assertTrue(bi.getGraphics().drawImage(img, 0, 0, 4, 2, 1, 0, 2, 2, null));
        assertArrayEquals(new int[] { G, G, G, G, K, K, K, K }, bi.getRGB(0, 0, 4, 2, null, 0, 4));
        bi = TestImages.offscreen(2, 2);
        assertTrue(bi.getGraphics().drawImage(img, 2, 0, 0, 2, 0, 0, 2, 2, null));
        assertArrayEquals(new int[] { G, R, K, B }, bi.getRGB(0, 0, 2, 2, null, 0, 2));
    }

    @Test
    public void drawingAnImageThatFailedDrawsNothing() throws Exception {
        Image bad = ImageDecodeTest.fromBytes("not an image".getBytes());
        TestImages.load(bad);
        BufferedImage bi = TestImages.offscreen(1, 1);
        // Done with it: true, and nothing drawn.
        assertTrue(bi.getGraphics().drawImage(bad, 0, 0, Color.white, null));
        assertEquals(0, bi.getRGB(0, 0));
    }

    /**
     * The test Xlet, started as the README starts one, draws a decoded PNG file (plain and
     * twice its size), an offscreen image and a DVBBufferedImage; all show on the screen.
     */
    @Test
    public void xletShowsImagesOnTheScreen() throws Exception {
        int[] png = new int[16];
        for (int i = 0; i < 16; i++) {
            png[i] = i % 4 < 2 ? R : B;
        }
        File f = ImageDecodeTest.file(TestImages.png(4, 4, png));
        ProgramRun run = ProgramRun.run(new String[] { "sleep 1500", "exit 0" }, "com.ibm.oti.xlet.XletApplicationManager",
            "-name:testxlets.ImageXlet", "-path:" + ProgramRun.testClasses(), "-args:" + f.getPath());
        assertTrue(run.out + run.err, run.out.contains("origin "));
        String[] origin = run.out.substring(run.out.lastIndexOf("origin ")).trim().split(" ");
        int x = Integer.parseInt(origin[1]), y = Integer.parseInt(origin[2]);
        int[] screen = run.pixels();
        int[][] expected = { { 0, 0, 0xff0000 }, { 3, 3, 0x0000ff }, { 4, 0, 0 }, // the PNG
            { 10, 0, 0xff0000 }, { 13, 7, 0xff0000 }, { 14, 0, 0x0000ff }, { 17, 7, 0x0000ff }, { 18, 0, 0 }, // scaled
            { 30, 0, 0x00ff00 }, { 31, 1, 0xffff00 }, { 33, 3, 0x00ff00 }, // offscreen image
            { 40, 0, 0xff00ff }, { 43, 3, 0xff00ff } }; // DVBBufferedImage
        for (int i = 0; i < expected.length; i++) {
            assertEquals(run.err + " at " + expected[i][0] + "," + expected[i][1], expected[i][2],
                screen[(y + expected[i][1]) * 320 + x + expected[i][0]]);
        }
    }
}
