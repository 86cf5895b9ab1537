/*
 * Sets the three decoder system properties, makes DecoderFactory read them again, and checks that
 * images decode through the chosen classes. Unknown class names fall back to the built-in
 * decoders. The @After method clears the properties and disposes the factory, so later tests get
 * the built-in decoders. The expected pixels and test images come from ImageDecodeTest and
 * TestImages.
 */
package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.oti.pbpui.awt.image.decoder.DecoderFactory;

import java.awt.image.ImageObserver;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The pbpui.decoder.* system properties pick the decoder class for each format. */
public class DecoderChoiceTest {
    /**
     * Order png, gif, jpeg, matching the parameters of use().
     */
    private static final String[] KEYS = { DecoderFactory.KEY_PNG, DecoderFactory.KEY_GIF, DecoderFactory.KEY_JPEG };

    private static void use(String png, String gif, String jpeg) {
        System.setProperty(KEYS[0], png);
        System.setProperty(KEYS[1], gif);
        System.setProperty(KEYS[2], jpeg);
        // The choice is looked up once; dispose makes the factory read the properties again.
        DecoderFactory.dispose();
    }

    @After
    public void builtIn() {
        // Clearing alone would leave the cached choice in place, hence the dispose that follows.
        for (int i = 0; i < KEYS.length; i++) {
            System.clearProperty(KEYS[i]);
        }
        DecoderFactory.dispose();
    }

    @Test
    public void cellDecodersDecodeThroughTheNativeLayer() throws Exception {
        use("com.ibm.oti.sonyext.CellPNGDecoder", "com.ibm.oti.sonyext.CellGIFDecoder", "com.ibm.oti.sonyext.CellJPEGDecoder");
        // The test JPEG is 8x8, so 64 opaque white pixels.
        int[] white = new int[64];
        Arrays.fill(white, 0xffffffff);
        // The built-in JPEG decoder gives no pixels; this one does.
        assertArrayEquals(white, TestImages.rgb(ImageDecodeTest.fromBytes(TestImages.jpeg())));
        assertArrayEquals(ImageDecodeTest.RGBA, TestImages.rgb(ImageDecodeTest.fromBytes(TestImages.png(3, 2, ImageDecodeTest.RGBA))));
        // A single frame covering the whole 3x2 image with no transparent index.
        byte[] gif = TestImages.gif(3, 2, ImageDecodeTest.COLORS, new int[][] { { 0, 0, 3, 2, -1, 0 } },
            new int[][] { ImageDecodeTest.GIF_INDICES });
        assertArrayEquals(ImageDecodeTest.GIF_RGB, TestImages.rgb(ImageDecodeTest.fromBytes(gif)));
        // The first 40 bytes only; the decode must end in ERROR rather than hang or throw.
        byte[] broken = Arrays.copyOf(TestImages.png(3, 2, ImageDecodeTest.RGBA), 40);
        assertEquals(ImageObserver.ERROR, TestImages.load(ImageDecodeTest.fromBytes(broken)));
    }

    @Test
    public void unknownDecoderClassFallsBackToBuiltIn() throws Exception {
        // All three unknown. Only PNG and GIF are checked, since the built-in JPEG decoder gives
        // no pixels.
        use("no.such.Decoder", "no.such.Decoder", "no.such.Decoder");
        assertArrayEquals(ImageDecodeTest.RGBA, TestImages.rgb(ImageDecodeTest.fromBytes(TestImages.png(3, 2, ImageDecodeTest.RGBA))));
        byte[] gif = TestImages.gif(3, 2, ImageDecodeTest.COLORS, new int[][] { { 0, 0, 3, 2, -1, 0 } },
            new int[][] { ImageDecodeTest.GIF_INDICES });
        assertArrayEquals(ImageDecodeTest.GIF_RGB, TestImages.rgb(ImageDecodeTest.fromBytes(gif)));
    }
}
