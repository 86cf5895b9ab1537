/*
 * Checks offscreen BufferedImages. Images from Container.createImage are TYPE_INT_ARGB, and
 * setRGB/getRGB handle offset and scansize. A subimage shares its parent's pixels, clips drawing
 * to its own bounds and must lie fully inside the parent, or RasterFormatException is thrown. A
 * final check has ImageFactory pick TYPE_BYTE_BINARY for a configuration whose colour model is a
 * two-entry 1-bit palette.
 */
package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.RasterFormatException;

import com.ibm.oti.pbpui.awt.ImageFactory;

import org.junit.Test;

/** Offscreen BufferedImages: drawn into, read and written pixel by pixel, shared by subimages. */
public class BufferedImageTest {
    /**
     * Opaque red and opaque blue, taken from DrawImageTest.
     */
    static final int R = DrawImageTest.R, B = DrawImageTest.B;

    @Test
    public void drawReadWriteAndDrawElsewhere() throws Exception {
        Container c = new Container();
        // In AWT createImage may return null for a component that is not displayable, so addNotify
        // comes first.
        c.addNotify();
        BufferedImage bi = (BufferedImage) c.createImage(3, 2);
        assertEquals(BufferedImage.TYPE_INT_ARGB, bi.getType());
        Graphics g = bi.getGraphics();
        g.setColor(new Color(255, 0, 0));
        g.fillRect(0, 0, 2, 1);
        g.dispose();
        bi.setRGB(2, 1, 0x80123456);
        // Writes a 2x1 block at 0,1 starting from array index 1, so the 7 at index 0 is skipped:
        // (0,1) becomes B and (1,1) becomes 0.
        bi.setRGB(0, 1, 2, 1, new int[] { 7, B, 0 }, 1, 2);
        // Row-major 3x2: the 2x1 red fill and an untouched (2,0) above, then the two written rows
        // below.
        int[] pixels = { R, R, 0, B, 0, 0x80123456 };
        assertArrayEquals(pixels, bi.getRGB(0, 0, 3, 2, null, 0, 3));
        assertEquals(0x80123456, bi.getRGB(2, 1));
        // Drawn into another offscreen image, it shows (a new image is ready at once).
        BufferedImage copy = TestImages.offscreen(3, 2);
        copy.getGraphics().drawImage(bi, 0, 0, null);
        assertArrayEquals(pixels, copy.getRGB(0, 0, 3, 2, null, 0, 3));
    }

    @Test
    public void subimageSharesPixelsAndMustFit() throws Exception {
        BufferedImage bi = TestImages.offscreen(4, 3);
        // The subimage covers parent columns 1..2 and rows 1..2.
        BufferedImage sub = bi.getSubimage(1, 1, 2, 2);
        assertEquals(2, sub.getWidth());
        Graphics g = sub.getGraphics();
        g.setColor(new Color(0, 0, 255));
        // Clipped to the subimage.
        g.fillRect(-1, -1, 10, 10);
        sub.setRGB(1, 1, R);
        // Subimage (1,1) is parent (2,2), which shows R. Everything outside columns 1..2 and rows
        // 1..2 stays 0 despite the oversized fill.
        assertArrayEquals(new int[] { 0, 0, 0, 0, 0, B, B, 0, 0, B, R, 0 }, bi.getRGB(0, 0, 4, 3, null, 0, 4));
        // Parent (1,1) is subimage (0,0), so the sharing works both ways.
        bi.setRGB(1, 1, R);
        assertEquals(R, sub.getRGB(0, 0));
        // Only the subimage is drawn.
        BufferedImage copy = TestImages.offscreen(3, 2);
        copy.getGraphics().drawImage(sub, 0, 0, null);
        // Only the 2x2 subimage lands in the 3x2 copy; its third column stays 0.
        assertArrayEquals(new int[] { R, B, 0, B, R, 0 }, copy.getRGB(0, 0, 3, 2, null, 0, 3));
        // Each rectangle is x, y, width, height on the 4x3 image. They run past the right edge
        // (3+2), start at x -1, run past the bottom (height 4) or have zero width.
        int[][] outside = { { 3, 0, 2, 1 }, { -1, 0, 1, 1 }, { 0, 0, 4, 4 }, { 0, 0, 0, 1 } };
        for (int i = 0; i < outside.length; i++) {
            try {
                bi.getSubimage(outside[i][0], outside[i][1], outside[i][2], outside[i][3]);
                fail("rectangle " + i);
            } catch (RasterFormatException e) {
            }
        }
    }

    @Test
    public void anImageOfAnOpaqueBlackAndWhitePaletteIsByteBinary() {
        // Entry 0 is black and entry 1 white, with no alpha, so the palette is opaque.
        final IndexColorModel bw = new IndexColorModel(1, 2, new byte[] { 0, -1 }, new byte[] { 0, -1 }, new byte[] { 0, -1 });
        // Only the colour model is given. The other methods return null and the call below relies
        // on the colour model alone.
        GraphicsConfiguration gc = new GraphicsConfiguration() {
            public GraphicsDevice getDevice() {
                return null;
            }

            public BufferedImage createCompatibleImage(int width, int height) {
                return null;
            }

            public ColorModel getColorModel() {
                return bw;
            }

            public Rectangle getBounds() {
                return null;
            }
        };
        assertEquals(BufferedImage.TYPE_BYTE_BINARY, ImageFactory.createBufferedImage(gc, 2, 1).getType());
    }
}
