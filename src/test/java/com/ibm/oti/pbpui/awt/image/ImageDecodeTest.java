package com.ibm.oti.pbpui.awt.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/** Toolkit images decoded by the built-in PNG, GIF, BMP and JPEG decoders. */
public class ImageDecodeTest {
    static final Toolkit TK = Toolkit.getDefaultToolkit();
    static final byte[] COLORS = { 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255 };
    static final int[] GIF_INDICES = { 0, 1, 2, 3, 2, 1 };
    static final int[] GIF_RGB = { 0xff000000, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xff00ff00, 0xffff0000 };
    // A fully transparent pixel leaves the transparent offscreen image at 0.
    static final int[] RGBA = { 0xffff0000, 0x8000ff00, 0, 0xff123456, 0xffffffff, 0x400000ff };
    static final int[] BMP_RGB = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xff123456, 0xffffffff, 0xff000000 };

    static Image fromBytes(byte[] b) {
        return TK.createImage(b, 0, b.length);
    }

    static File file(byte[] b) throws IOException {
        File f = File.createTempFile("img", ".bin");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(b);
        out.close();
        return f;
    }

    @Test
    public void decodesFromFileNameUrlAndBytes() throws Exception {
        byte[] gif = TestImages.gif(3, 2, COLORS, new int[][] { { 0, 0, 3, 2, -1, 0 } }, new int[][] { GIF_INDICES });
        assertArrayEquals(RGBA, TestImages.rgb(TK.getImage(file(TestImages.png(3, 2, RGBA)).getPath())));
        assertArrayEquals(GIF_RGB, TestImages.rgb(TK.createImage(file(gif).toURI().toURL())));
        assertArrayEquals(BMP_RGB, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 24, false, BMP_RGB))));
        // Only the slice given by offset and length is decoded.
        byte[] png = TestImages.png(3, 2, RGBA), padded = new byte[png.length + 10];
        System.arraycopy(png, 0, padded, 7, png.length);
        assertArrayEquals(RGBA, TestImages.rgb(TK.createImage(padded, 7, png.length)));
        // The built-in JPEG decoder reads only the size.
        Image jpeg = fromBytes(TestImages.jpeg());
        assertEquals(ImageObserver.ALLBITS, TestImages.load(jpeg) & ImageObserver.ALLBITS);
        assertEquals(8, jpeg.getWidth(null));
        assertEquals(8, jpeg.getHeight(null));
        assertEquals(ImageObserver.ERROR, TestImages.load(TK.createImage(file("not an image".getBytes()).getPath())));
        assertEquals(ImageObserver.ERROR, TestImages.load(TK.createImage(new File("no such file").toURI().toURL())));
    }

    /** The spec's sample scaling: 16 bits keep the high byte, fewer bits stretch to 0..255. */
    static int scale(int v, int depth) {
        return depth == 16 ? v >> 8 : v * 255 / ((1 << depth) - 1);
    }

    /** Every colour type and bit depth, plain and interlaced, on a 9x9 image. */
    @Test
    public void pngColourTypesAndDepths() throws Exception {
        int[][] depths = { { 1, 2, 4, 8, 16 }, null, { 8, 16 }, { 1, 2, 4, 8 }, { 8, 16 }, null, { 8, 16 } };
        int[] channels = { 1, 0, 3, 1, 2, 0, 4 };
        for (int type = 0; type < 7; type++) {
            for (int d = 0; depths[type] != null && d < depths[type].length; d++) {
                int depth = depths[type][d], ch = channels[type], max = (1 << depth) - 1;
                int[] samples = new int[81 * ch];
                int[] expected = new int[81];
                byte[] plte = null, trns = null;
                if (type == 3) {
                    plte = new byte[3 << depth];
                    trns = new byte[Math.min(3, 1 << depth)];
                    for (int i = 0; i < plte.length; i++) {
                        plte[i] = (byte) (i * 83);
                    }
                    for (int i = 0; i < trns.length; i++) {
                        trns[i] = (byte) (i * 100);
                    }
                }
                for (int i = 0; i < 81; i++) {
                    for (int c = 0; c < ch; c++) {
                        samples[i * ch + c] = (i * 37 + c * 101 + 13) & max;
                    }
                    int s0 = samples[i * ch];
                    int a = 255, r, g, b;
                    if (type == 3) {
                        r = plte[3 * s0] & 0xff;
                        g = plte[3 * s0 + 1] & 0xff;
                        b = plte[3 * s0 + 2] & 0xff;
                        a = s0 < trns.length ? trns[s0] & 0xff : 255;
                    } else {
                        r = scale(s0, depth);
                        g = ch >= 3 ? scale(samples[i * ch + 1], depth) : r;
                        b = ch >= 3 ? scale(samples[i * ch + 2], depth) : r;
                        if (ch == 2 || ch == 4) {
                            a = scale(samples[i * ch + ch - 1], depth);
                        }
                    }
                    expected[i] = a == 0 ? 0 : (a << 24) | (r << 16) | (g << 8) | b;
                }
                for (int il = 0; il < 2; il++) {
                    byte[] png = TestImages.png(9, 9, type, depth, il == 1, samples, plte, trns);
                    assertArrayEquals("type " + type + " depth " + depth + " interlaced " + il, expected, TestImages.rgb(fromBytes(png)));
                }
            }
        }
    }

    /**
     * A GIF frame with a transparent index and a delay, then a second frame over part of it: the
     * frame is reported (FRAMEBITS) and the second one still arrives before ALLBITS.
     */
    @Test
    public void gifTransparencyAndFrames() throws Exception {
        byte[] gif = TestImages.gif(3, 2, COLORS, new int[][] { { 0, 0, 3, 2, 2, 10 }, { 1, 1, 2, 1, -1, 0 } },
            new int[][] { GIF_INDICES, { 3, 3 } });
        Image img = fromBytes(gif);
        TestImages.load(img, ImageObserver.ALLBITS);
        assertArrayEquals(new int[] { 0xff000000, 0xffff0000, 0, 0xff0000ff, 0xff0000ff, 0xff0000ff }, TestImages.rgb(img));
        int done = ImageObserver.FRAMEBITS | ImageObserver.ALLBITS;
        assertEquals(done, TK.checkImage(img, -1, -1, null) & done);
    }

    /** 64x66 pixels, each its own code and no clear code after the first: the string table fills. */
    @Test
    public void gifFullStringTableWithoutClear() throws Exception {
        int[] indices = new int[64 * 66], expected = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (i * 5 + i / 7) & 3;
            expected[i] = GIF_RGB[indices[i]];
        }
        byte[] gif = TestImages.gif(64, 66, COLORS, new int[][] { { 0, 0, 64, 66, -1, 0 } }, new int[][] { indices }, 0);
        assertArrayEquals(expected, TestImages.rgb(fromBytes(gif)));
    }

    /** An interlaced GIF four rows high sends rows 0, 2, 1, 3; passes without rows are empty. */
    @Test
    public void gifInterlacedFewRows() throws Exception {
        byte[] gif = TestImages.gif(2, 4, COLORS, new int[][] { { 0, 0, 2, 4, -1, 0, 0x40 } },
            new int[][] { { 0, 0, 1, 1, 2, 2, 3, 3 } });
        int[] rows = { 0, 0, 2, 2, 1, 1, 3, 3 }, expected = new int[8];
        for (int i = 0; i < 8; i++) {
            expected[i] = GIF_RGB[rows[i]];
        }
        assertArrayEquals(expected, TestImages.rgb(fromBytes(gif)));
    }

    @Test
    public void bmp16And24BottomUpAndTopDown() throws Exception {
        assertArrayEquals(BMP_RGB, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 24, true, BMP_RGB))));
        // 5 bits a channel: the low 3 bits are lost.
        int[] rgb555 = { 0xfff80000, 0xff00f800, 0xff0000f8, 0xff103050, 0xfff8f8f8, 0xff000000 };
        assertArrayEquals(rgb555, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 16, false, BMP_RGB))));
        assertArrayEquals(rgb555, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 16, true, BMP_RGB))));
    }

    /**
     * OS/2 core headers store rows bottom-up too. 5-6-5 bitfields: the masks follow a 40-byte
     * header or sit inside a longer one.
     */
    @Test
    public void bmpOs2AndBitfields() throws Exception {
        assertArrayEquals(BMP_RGB, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 24, 12, null, false, BMP_RGB))));
        int[] rgb565 = { 0xfff80000, 0xff00fc00, 0xff0000f8, 0xff103450, 0xfff8fcf8, 0xff000000 };
        int[] masks = { 0xf800, 0x7e0, 0x1f };
        assertArrayEquals(rgb565, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 16, 40, masks, false, BMP_RGB))));
        assertArrayEquals(rgb565, TestImages.rgb(fromBytes(TestImages.bmp(3, 2, 16, 108, masks, true, BMP_RGB))));
    }

    /** A stream that hands out at most 5 bytes a read and has none available, as a network one may. */
    @Test
    public void bmpFromStreamInPieces() throws Exception {
        final byte[] bmp = TestImages.bmp(3, 2, 24, false, BMP_RGB);
        Image img = TK.createImage(new StreamImageProducer() {
            public InputStream createInputStream() {
                return new ByteArrayInputStream(bmp) {
                    public synchronized int read(byte[] b, int off, int len) {
                        return super.read(b, off, Math.min(len, 5));
                    }

                    public synchronized int available() {
                        return 0;
                    }
                };
            }
        });
        assertArrayEquals(BMP_RGB, TestImages.rgb(img));
    }

    @Test
    public void brokenImagesEndInError() throws Exception {
        byte[] png = TestImages.png(3, 2, RGBA);
        byte[] badAdler = png.clone();
        // The Adler-32 trailer ends the second IDAT chunk, 12 bytes of IEND and 4 of CRC before the end.
        badAdler[png.length - 17] ^= 1;
        byte[] gif = TestImages.gif(3, 2, COLORS, new int[0][], new int[0][]);
        byte[] bmp8 = TestImages.bmp(3, 2, 24, false, BMP_RGB);
        bmp8[28] = 8;
        byte[][] broken = { Arrays.copyOf(png, png.length / 2), badAdler, gif, bmp8 };
        for (int i = 0; i < broken.length; i++) {
            int status = TestImages.load(fromBytes(broken[i]));
            assertTrue("image " + i + ": " + status, (status & ImageObserver.ERROR) != 0);
        }
    }
}
