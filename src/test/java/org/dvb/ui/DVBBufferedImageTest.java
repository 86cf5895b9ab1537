/*
 * Takes one 3x2 DVBBufferedImage through drawing, single-pixel and region reads and writes,
 * subimages that share its pixels, and drawing into an ordinary offscreen image. It then disposes
 * the image, after which pixel access throws and the other getters report null or -1.
 */
package org.dvb.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.oti.pbpui.awt.image.TestImages;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** DVBBufferedImage: its DVBGraphics, pixels, subimages, and the end of it all at dispose. */
public class DVBBufferedImageTest {
    static final int G = 0xff00ff00, M = 0xffff00ff;

    @Test
    public void drawReadWriteSubimageAndDispose() throws Exception {
        DVBBufferedImage img = new DVBBufferedImage(3, 2);
        assertSame(img, img.getImage());
        DVBGraphics g = img.createGraphics();
        g.setColor(new Color(0, 255, 0));
        g.fillRect(0, 0, 2, 2);
        img.setRGB(2, 1, 0x80123456);
        // The rows come back in order with scansize 3: the 2x2 green fill, pixel (2,0) still 0,
        // and (2,1) keeping its alpha of 0x80.
        assertArrayEquals(new int[] { G, G, 0, G, G, 0x80123456 }, img.getRGB(0, 0, 3, 2, null, 0, 3));

        // The subimage starts at column 1, so its (1,0) is the parent's (2,0), and writes through
        // it reach the parent.
        DVBBufferedImage sub = img.getSubimage(1, 0, 2, 2);
        sub.setRGB(1, 0, M);
        assertEquals(M, img.getRGB(2, 0));
        assertEquals(0x80123456, sub.getRGB(1, 1));
        // A region is checked in the subimage's own coordinates.
        assertEquals(0x80123456, sub.getSubimage(1, 1, 1, 1).getRGB(0, 0));
        try {
            // Columns 2 to 3 run past the width of 3, so the region is refused.
            img.getSubimage(2, 0, 2, 1);
            fail();
        } catch (DVBRasterFormatException e) {
        }

        BufferedImage copy = TestImages.offscreen(3, 2);
        copy.getGraphics().drawImage(img, 0, 0, null);
        // Drawing the image carries over both the magenta written through the subimage and the
        // translucent pixel as stored.
        assertArrayEquals(new int[] { G, G, M, G, G, 0x80123456 }, copy.getRGB(0, 0, 3, 2, null, 0, 3));

        img.dispose();
        try {
            img.getRGB(0, 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        try {
            img.setRGB(0, 0, G);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        assertNull(img.getImage());
        assertNull(img.createGraphics());
        assertEquals(-1, img.getWidth());
    }
}
