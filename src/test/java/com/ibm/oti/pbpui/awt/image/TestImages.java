package com.ibm.oti.pbpui.awt.image;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Small images made by the tests (tiny PNG, GIF, BMP and JPEG encoders) and a way to read the
 * pixels of a loaded image back: draw it into an offscreen image and call getRGB.
 */
public final class TestImages {
    private static final int[] CHANNELS = { 1, 0, 3, 1, 2, 0, 4 };

    private TestImages() {
    }

    /**
     * A PNG of w x h pixels whose samples (channels per pixel by colour type, each 0..2^depth-1)
     * are given row by row. Row n of each pass uses filter n % 5, and the compressed data is
     * split over two IDAT chunks. plte (RGB triples) and trns may be null.
     */
    public static byte[] png(int w, int h, int colorType, int depth, boolean interlace, int[] samples, byte[] plte, byte[] trns) {
        int ch = CHANNELS[colorType];
        int bpp = Math.max(1, ch * depth / 8);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int[][] passes = interlace
            ? new int[][] { { 0, 0, 8, 8 }, { 4, 0, 8, 8 }, { 0, 4, 4, 8 }, { 2, 0, 4, 4 }, { 0, 2, 2, 4 }, { 1, 0, 2, 2 }, { 0, 1, 1, 2 } }
            : new int[][] { { 0, 0, 1, 1 } };
        for (int p = 0; p < passes.length; p++) {
            int x0 = passes[p][0], y0 = passes[p][1], dx = passes[p][2], dy = passes[p][3];
            int pw = (w - x0 + dx - 1) / dx;
            if (pw <= 0 || y0 >= h) {
                continue;
            }
            byte[] prev = new byte[(pw * ch * depth + 7) / 8];
            for (int y = y0, n = 0; y < h; y += dy, n++) {
                byte[] row = new byte[prev.length];
                int bit = 0;
                for (int x = x0; x < w; x += dx) {
                    for (int c = 0; c < ch; c++) {
                        int s = samples[(y * w + x) * ch + c];
                        if (depth == 16) {
                            row[bit / 8] = (byte) (s >> 8);
                            row[bit / 8 + 1] = (byte) s;
                        } else {
                            row[bit / 8] |= (byte) (s << (8 - depth - bit % 8));
                        }
                        bit += depth;
                    }
                }
                raw.write(n % 5);
                for (int i = 0; i < row.length; i++) {
                    int a = i >= bpp ? row[i - bpp] & 0xff : 0, b = prev[i] & 0xff, c = i >= bpp ? prev[i - bpp] & 0xff : 0;
                    int pa = Math.abs(b - c), pb = Math.abs(a - c), pc = Math.abs(a + b - 2 * c);
                    int[] pred = { 0, a, b, (a + b) / 2, pa <= pb && pa <= pc ? a : pb <= pc ? b : c };
                    raw.write(row[i] - pred[n % 5]);
                }
                prev = row;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[raw.size() + 64];
        int len = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(13);
        out.write(10);
        out.write(26);
        out.write(10);
        chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h,
            (byte) depth, (byte) colorType, 0, 0, (byte) (interlace ? 1 : 0) }, 0, 13);
        if (plte != null) {
            chunk(out, "PLTE", plte, 0, plte.length);
        }
        if (trns != null) {
            chunk(out, "tRNS", trns, 0, trns.length);
        }
        chunk(out, "IDAT", buf, 0, len / 2);
        chunk(out, "IDAT", buf, len / 2, len - len / 2);
        chunk(out, "IEND", buf, 0, 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int off, int len) {
        byte[] t = type.getBytes();
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, off, len);
        int c = (int) crc.getValue();
        out.write(len >> 24);
        out.write(len >> 16);
        out.write(len >> 8);
        out.write(len);
        out.write(t, 0, 4);
        out.write(data, off, len);
        out.write(c >> 24);
        out.write(c >> 16);
        out.write(c >> 8);
        out.write(c);
    }

    /** An 8-bit RGBA PNG of the given ARGB pixels. */
    public static byte[] png(int w, int h, int[] argb) {
        int[] s = new int[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            s[4 * i] = (argb[i] >> 16) & 0xff;
            s[4 * i + 1] = (argb[i] >> 8) & 0xff;
            s[4 * i + 2] = argb[i] & 0xff;
            s[4 * i + 3] = argb[i] >>> 24;
        }
        return png(w, h, 6, 8, false, s, null, null);
    }

    /**
     * A GIF with a global colour table (RGB triples, a power of two entries). Each frame is
     * { left, top, width, height, transparent index or -1, delay [, descriptor flags, 0x40 for
     * interlaced] } with its colour indices in pixels[frame], in stream order. The LZW data sends
     * a clear code before every two pixels, so the code size never grows.
     */
    public static byte[] gif(int w, int h, byte[] colors, int[][] frames, int[][] pixels) {
        return gif(w, h, colors, frames, pixels, 2);
    }

    /**
     * As gif above, with a clear code before every clearEvery pixels, or only at the start when
     * clearEvery is 0. Each pixel is sent as its own code, and the code size follows the
     * decoder's string table up to 12 bits, where the full table stays until a clear code.
     */
    public static byte[] gif(int w, int h, byte[] colors, int[][] frames, int[][] pixels, int clearEvery) {
        int bits = Integer.numberOfTrailingZeros(colors.length / 3);
        int min = Math.max(2, bits);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G');
        out.write('I');
        out.write('F');
        out.write('8');
        out.write('9');
        out.write('a');
        le16(out, w);
        le16(out, h);
        out.write(0x80 | (bits - 1));
        out.write(0);
        out.write(0);
        out.write(colors, 0, colors.length);
        for (int f = 0; f < frames.length; f++) {
            int[] fr = frames[f];
            out.write(0x21);
            out.write(0xf9);
            out.write(4);
            out.write(fr[4] >= 0 ? 1 : 0);
            le16(out, fr[5]);
            out.write(Math.max(fr[4], 0));
            out.write(0);
            out.write(0x2c);
            le16(out, fr[0]);
            le16(out, fr[1]);
            le16(out, fr[2]);
            le16(out, fr[3]);
            out.write(fr.length > 6 ? fr[6] : 0);
            out.write(min);
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            int acc = 0, n = 0, clear = 1 << min, size = min + 1, free = clear + 1;
            int[] px = pixels[f];
            for (int i = 0; i <= px.length; i++) {
                boolean reset = clearEvery > 0 ? i % clearEvery == 0 : i == 0;
                int[] send = i == px.length ? new int[] { clear + 1 } : reset ? new int[] { clear, px[i] } : new int[] { px[i] };
                for (int k = 0; k < send.length; k++) {
                    acc |= send[k] << n;
                    n += size;
                    while (n >= 8) {
                        codes.write(acc);
                        acc >>= 8;
                        n -= 8;
                    }
                    // The first code after a clear adds no string; free counts from clear + 1.
                    if (send[k] == clear) {
                        size = min + 1;
                        free = clear + 1;
                    } else if (free < 4096 && ++free == 1 << size && free < 4096) {
                        size++;
                    }
                }
            }
            if (n > 0) {
                codes.write(acc);
            }
            byte[] c = codes.toByteArray();
            for (int i = 0; i < c.length; i += 255) {
                int len = Math.min(255, c.length - i);
                out.write(len);
                out.write(c, i, len);
            }
            out.write(0);
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    /** A Windows BMP of the given pixels, 24 or 16 (5-5-5) bits, stored bottom-up unless topDown. */
    public static byte[] bmp(int w, int h, int bits, boolean topDown, int[] rgb) {
        return bmp(w, h, bits, 40, null, topDown, rgb);
    }

    /**
     * As bmp above with an info header of the given size: 12 is the OS/2 core header, 40 or more
     * a Windows one. The 16-bit masks (red, green, blue) make it a bitfields BMP; they sit at
     * byte 40 of the info header, which is just after a 40-byte one.
     */
    public static byte[] bmp(int w, int h, int bits, int header, int[] masks, boolean topDown, int[] rgb) {
        int stride = (w * bits / 8 + 3) & ~3;
        int[] m = masks != null ? masks : new int[] { 0x7c00, 0x3e0, 0x1f };
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        le32(info, header);
        if (header == 12) {
            le16(info, w);
            le16(info, h);
        } else {
            le32(info, w);
            le32(info, topDown ? -h : h);
        }
        le16(info, 1);
        le16(info, bits);
        for (int i = 0; header > 12 && i < 6; i++) {
            le32(info, i == 0 && masks != null ? 3 : 0);
        }
        for (int i = 0; masks != null && i < 3; i++) {
            le32(info, masks[i]);
        }
        while (info.size() < header) {
            info.write(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('B');
        out.write('M');
        le32(out, 14 + info.size() + stride * h);
        le32(out, 0);
        le32(out, 14 + info.size());
        out.write(info.toByteArray(), 0, info.size());
        for (int r = 0; r < h; r++) {
            int y = topDown ? r : h - 1 - r;
            for (int x = 0; x < w; x++) {
                int p = rgb[y * w + x], v = 0;
                if (bits == 24) {
                    out.write(p);
                    out.write(p >> 8);
                    out.write(p >> 16);
                } else {
                    for (int c = 0; c < 3; c++) {
                        v |= ((p >> (16 - 8 * c)) & 0xff) >> (8 - Integer.bitCount(m[c])) << Integer.numberOfTrailingZeros(m[c]);
                    }
                    le16(out, v);
                }
            }
            for (int i = w * bits / 8; i < stride; i++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    /**
     * A baseline greyscale JPEG of one 8x8 block, all white: DC 127 with quantizer 8, one
     * one-bit Huffman code each for the DC category 7 and the end of block.
     */
    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] head = { 0xff, 0xd8, 0xff, 0xdb, 0, 67, 0 };
        for (int i = 0; i < head.length; i++) {
            out.write(head[i]);
        }
        out.write(8);
        for (int i = 1; i < 64; i++) {
            out.write(1);
        }
        int[] rest = { 0xff, 0xc0, 0, 11, 8, 0, 8, 0, 8, 1, 1, 0x11, 0,
            0xff, 0xc4, 0, 20, 0x00, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7,
            0xff, 0xc4, 0, 20, 0x10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0xff, 0xda, 0, 8, 1, 1, 0x00, 0, 63, 0, 0x7f, 0x7f, 0xff, 0xd9 };
        for (int i = 0; i < rest.length; i++) {
            out.write(rest[i]);
        }
        return out.toByteArray();
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v);
        le16(out, v >> 16);
    }

    /**
     * Starts loading and waits (up to 5 s) until the image reports a frame, ALLBITS, ERROR or
     * ABORT; returns its ImageObserver flags.
     */
    public static int load(Image img) throws InterruptedException {
        return load(img, ImageObserver.FRAMEBITS | ImageObserver.ALLBITS);
    }

    /** As load(img), waiting for one of the given flags, ERROR or ABORT. */
    public static int load(Image img, int flags) throws InterruptedException {
        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.prepareImage(img, -1, -1, null);
        int done = flags | ImageObserver.ERROR | ImageObserver.ABORT;
        for (int i = 0; i < 500 && (tk.checkImage(img, -1, -1, null) & done) == 0; i++) {
            Thread.sleep(10);
        }
        return tk.checkImage(img, -1, -1, null);
    }

    /** A w x h image whose pixels come only once the gate opens: an image still loading. */
    public static Image slow(int w, int h, final CountDownLatch gate) {
        return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, new int[w * h], 0, w) {
            public void startProduction(ImageConsumer ic) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
                super.startProduction(ic);
            }
        });
    }

    /** A new offscreen image of the screen's configuration. */
    public static BufferedImage offscreen(int w, int h) {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().createCompatibleImage(w, h);
    }

    /** The pixels of a loaded image, drawn into a fresh (transparent) offscreen image. */
    public static int[] rgb(Image img) throws InterruptedException {
        load(img);
        int w = img.getWidth(null), h = img.getHeight(null);
        BufferedImage bi = offscreen(w, h);
        Graphics g = bi.getGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi.getRGB(0, 0, w, h, null, 0, w);
    }
}
