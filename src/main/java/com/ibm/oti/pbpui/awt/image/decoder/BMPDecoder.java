package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

/**
 * Decodes uncompressed 16-bit (5-5-5 or bitfields) or 24-bit BMP files into default-RGB pixels,
 * reported to the listener in a single setPixels call.
 */
public class BMPDecoder extends StreamDecoder {
    private static final int BMPSIGNATURE_LEN = 2;
    private static final int BITMAPFILEHEADERSIZE = 14;

    private static final int WINDOWS_FORMAT = 0;
    private static final int OS2_FORMAT = 1;
    private static final int WINDOWS_FORMAT_HEADERSIZE = 40;
    private static final int OS2_FORMAT_HEADERSIZE = 12;
    private static final int BI_RGB = 0;
    private static final int BI_BITFIELDS = 3;

    private int biSize;
    private int biWidth;
    private int biHeight;
    private int biBitCount;
    private int biCompression;
    private boolean isTopDown;
    // 16-bit channel masks: 5-5-5 unless bitfields give others
    private int redMask = 0x7c00;
    private int greenMask = 0x3e0;
    private int blueMask = 0x1f;

    public BMPDecoder(DecoderListener listener, Object source) {
        super(listener, source);
    }

    /**
     * Low byte first. For example, bytes 0x34 0x12 give 0x1234. The result is always between 0 and
     * 65535, and end of stream throws IOException.
     */
    private int readInt16LE() throws IOException {
        int ret = 0;
        int u = 0;
        int i;
        i = is.read();
        if (i != -1) {
            u = i;
        } else {
            throw new IOException("Unexpected end of stream");
        }
        i = is.read();
        if (i != -1) {
            i = i << 8;
            ret = i | u;
            u = ret;
        } else {
            throw new IOException("Unexpected end of stream");
        }
        return ret;
    }

    /**
     * Low byte first. For example, bytes 0x78 0x56 0x34 0x12 give 0x12345678. A last byte of 0x80
     * or more makes the result negative.
     */
    private int readInt32LE() throws IOException {
        int ret = 0;
        int u = 0;
        int i;
        i = is.read();
        if (i != -1) {
            u = i;
        } else {
            throw new IOException("Unexpected end of stream");
        }
        i = is.read();
        if (i != -1) {
            i = i << 8;
            ret = i | u;
            u = ret;
        } else {
            throw new IOException("Unexpected end of stream");
        }
        i = is.read();
        if (i != -1) {
            i = i << 16;
            ret = i | u;
            u = ret;
        } else {
            throw new IOException("Unexpected end of stream");
        }
        i = is.read();
        if (i != -1) {
            i = i << 24;
            ret = i | u;
        } else {
            throw new IOException("Unexpected end of stream");
        }
        return ret;
    }

    /**
     * Rejects negative sizes, a w*h pixel count that overflows int, and a row whose byte length
     * plus up to 3 padding bytes overflows int. bytesPerPixel is 2 or 3.
     */
    private static void checkDimensions(int w, int h, int bytesPerPixel) throws InvalidImageFormatException {
        if (w < 0 || h < 0
                || (w != 0 && h > Integer.MAX_VALUE / w)
                || w > (Integer.MAX_VALUE - 3) / bytesPerPixel) {
            throw new InvalidImageFormatException("Invalid image size");
        }
    }

    private void readBITMAPFILEHEADER() throws InvalidImageFormatException {
        try {
            // skip() may stop at the end of a stream's buffer, so bytes are read.
            for (int n = BITMAPFILEHEADERSIZE; n > 0; n--) {
                is.read();
            }
        } catch (IOException e) {
            throw new InvalidImageFormatException(e.toString());
        }
    }

    /**
     * Only a header size of 12 selects OS/2. Any other value is read as a Windows header.
     */
    private int checkFormat() throws InvalidImageFormatException {
        try {
            biSize = readInt32LE();
            if (biSize == OS2_FORMAT_HEADERSIZE) {
                return OS2_FORMAT;
            } else {
                return WINDOWS_FORMAT;
            }
        } catch (IOException e) {
            throw new InvalidImageFormatException(e.toString());
        }
    }

    /**
     * Fills b, reading again where the stream returns fewer bytes. Returns false at the end of
     * the stream.
     */
    private boolean readFully(byte[] b) throws IOException {
        for (int n = 0, r; n < b.length; n += r) {
            if ((r = is.read(b, n, b.length - n)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The bits of p under mask, moved so that the mask's top bit becomes bit 7. For example,
     * p=0x7FFF under 0x7C00 gives 0xF8, and under the 6-bit 0x7E0 gives 0xFC.
     */
    private static int channel(int p, int mask) {
        int shift = 24 - Integer.numberOfLeadingZeros(mask);
        return (shift > 0 ? (p & mask) >>> shift : (p & mask) << -shift) & 0xff;
    }

    /**
     * Expands each channel mask's bits to 8 bits, the low bits staying 0, and alpha is always
     * opaque. For example, p=0x7FFF gives 0xFFF8F8F8 with the 5-5-5 masks. With w=3 a row is 6
     * bytes plus 2 padding, which is 8.
     */
    private int[] readImage1555() throws InvalidImageFormatException {
        try {
            int w = biWidth;
            int h = biHeight;
            boolean topdown = isTopDown;
            int[] pixels = new int[w * h];
            // scanlines are padded to a multiple of 4 bytes
            byte[] scanlineSrc = new byte[w * 2 + ((4 - ((w * 2) & 3)) & 3)];
            int p;
            int k = 0;
            for (int j = 0; j < h; j++) {
                // Bottom-up files store the last image row first, so rows are filled from the end.
                if (topdown) {
                    k = j * w;
                } else {
                    k = (h - j - 1) * w;
                }
                // A stream that ends inside a row is treated as end of stream.
                if (!readFully(scanlineSrc)) {
                    throw new InvalidImageFormatException("Unexpected end of stream");
                }
                for (int i = 0; i < w; i++) {
                    p = (scanlineSrc[i * 2] & 0xFF) | ((scanlineSrc[i * 2 + 1] & 0xFF) << 8);
                    pixels[k++] = 0xff000000 | (channel(p, redMask) << 16) | (channel(p, greenMask) << 8) | channel(p, blueMask);

                }
            }
            return pixels;
        } catch (IOException e) {
            throw new InvalidImageFormatException(e.toString());
        } catch (OutOfMemoryError e) {
            throw new InvalidImageFormatException(e.toString());
        }
    }


    /**
     * Each pixel is stored as blue, green, red. With w=5 a row is 15 bytes plus 1 padding, which
     * is 16.
     */
    private int[] readImage888() throws InvalidImageFormatException {
        try {
            int w = biWidth;
            int h = biHeight;
            boolean topdown = isTopDown;
            int[] pixels = new int[w * h];
            // scanlines are padded to a multiple of 4 bytes
            byte[] scanlineSrc = new byte[w * 3 + ((4 - ((w * 3) & 3)) & 3)];
            int p0, p1, p2;
            int k = 0;
            for (int j = 0; j < h; j++) {
                if (topdown) {
                    k = j * w;
                } else {
                    k = (h - j - 1) * w;
                }
                if (!readFully(scanlineSrc)) {
                    throw new InvalidImageFormatException("Unexpected end of stream");
                }
                for (int i = 0; i < w; i++) {
                    p0 = scanlineSrc[i * 3] & 0xff;
                    p1 = scanlineSrc[i * 3 + 1] & 0xff;
                    p2 = scanlineSrc[i * 3 + 2] & 0xff;
                    pixels[k++] = 0xff000000 | (p2 << 16) | (p1 << 8) | p0;
                }
            }
            return pixels;
        } catch (IOException e) {
            throw new InvalidImageFormatException(e.toString());
        } catch (OutOfMemoryError e) {
            throw new InvalidImageFormatException(e.toString());
        }
    }

    /**
     * Width and height are 16-bit, so they are never negative. Rows under this header are always
     * stored bottom-up, and only 24 bits per pixel is accepted.
     */
    private void readOS2FormatBMP() throws InvalidImageFormatException {
        try {
            biWidth = readInt16LE();
            biHeight = readInt16LE();
            isTopDown = false;
            if (readInt16LE() != 1) {
                throw new InvalidImageFormatException("Invalid planes");
            }
            biBitCount = readInt16LE();
            if (biBitCount != 24) {
                throw new InvalidImageFormatException("Unsupported color format for OS/2 BMP");
            }
            checkDimensions(biWidth, biHeight, biBitCount / 8);
        } catch (IOException e) {
            throw new InvalidImageFormatException(e.toString());
        }
    }

    private void readWindowsFormatBMP() throws InvalidImageFormatException {
        try {
            biWidth = readInt32LE();
            biHeight = readInt32LE();
            // A negative height means top-down. For example, -10 becomes 10 with isTopDown true.
            // Zero also takes this branch.
            if (biHeight > 0) {
                isTopDown = false;
            } else {
                biHeight = (-biHeight);
                isTopDown = true;
            }
            if (readInt16LE() != 1) {
                throw new InvalidImageFormatException("Invalid planes");
            }
            biBitCount = readInt16LE();
            if (!(biBitCount == 16 || biBitCount == 24)) {
                throw new InvalidImageFormatException("Unsupported color format for Windows BMP");
            }
            checkDimensions(biWidth, biHeight, biBitCount / 8);
            biCompression = readInt32LE();
            if (!(biCompression == BI_RGB || biCompression == BI_BITFIELDS)) {
                throw new InvalidImageFormatException("Unsupported type of compression for Windows BMP");
            }
            // 20 header bytes have been read so far (size, width, height, planes, bit count and
            // compression). The skip moves to the end of the info header, so a 40-byte header
            // skips 20 more. skip() may stop at the end of a stream's buffer, so bytes are read.
            // Bitfields put the red, green and blue masks at bytes 40 to 51: just after a 40-byte
            // header, or inside a longer one.
            for (int n = Math.min(biSize, WINDOWS_FORMAT_HEADERSIZE) - 20; n > 0; n--) {
                is.read();
            }
            if (biCompression == BI_BITFIELDS) {
                redMask = readInt32LE();
                greenMask = readInt32LE();
                blueMask = readInt32LE();
            }
            for (int n = biSize - WINDOWS_FORMAT_HEADERSIZE - (biCompression == BI_BITFIELDS ? 12 : 0); n > 0; n--) {
                is.read();
            }
        } catch (IOException e) {
            throw new InvalidImageFormatException(e.toString());
        }
    }

    public boolean isTargetFormat(byte[] signature) {
        if (signature != null && signature.length >= BMPSIGNATURE_LEN) {
            return (signature[0] == 0x42 && signature[1] == 0x4d);
        } else {
            return false;
        }
    }

    public int getSignatureLength() {
        return BMPSIGNATURE_LEN;
    }

    /**
     * The order is file header, then info header, then size and color model, then pixels. dispose
     * runs even on failure, so each decoder decodes at most once.
     */
    public void decode() throws InvalidImageFormatException {
        try {
            readBITMAPFILEHEADER();
            switch (checkFormat()) {
                case WINDOWS_FORMAT:
                    readWindowsFormatBMP();
                    break;
                case OS2_FORMAT:
                    readOS2FormatBMP();
                    break;
                default:
                    throw new InvalidImageFormatException("Unsupported format");
            }
            // The dimensions are reported before any pixel is read, so a later failure comes after
            // setDimensions has already been sent.
            listener.notifySetDimensions(biWidth, biHeight);
            ColorModel cm = ColorModel.getRGBdefault();
            listener.notifySetColorModel(cm);
            int[] pixels = null;
            switch (biBitCount) {
                case 16:
                    pixels = readImage1555();
                    break;
                case 24:
                    pixels = readImage888();
                    break;
                default:
                    throw new InvalidImageFormatException("Unsupported format");
            }

            listener.notifySetPixels(0, 0, biWidth, biHeight, cm, pixels, 0, biWidth);
            listener.notifyImageComplete(ImageConsumer.STATICIMAGEDONE);
        } finally {
            dispose();
        }
    }
}
