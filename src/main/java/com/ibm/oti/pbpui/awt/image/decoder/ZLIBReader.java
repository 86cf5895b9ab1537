package com.ibm.oti.pbpui.awt.image.decoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates a zlib stream (RFC 1950). The input is pulled one byte at a time and only when the
 * inflater needs it, so nothing after the stream's Adler-32 trailer is read.
 */
final class ZLIBReader {
    private final InputStream in;
    private final Inflater inflater;
    private final Adler32 adler = new Adler32();
    private final byte[] inBuf = new byte[1];
    private final byte[] outBuf = new byte[1024];
    private int pos;
    private int count;

    /**
     * Reads and checks the 2-byte header: deflate with a window of at most 32K, no preset
     * dictionary and a valid check value.
     */
    ZLIBReader(InputStream in) throws InvalidImageFormatException, IOException {
        this.in = in;
        int cmf = next();
        int flg = next();
        if ((cmf & 0x0F) != 8 || (cmf >> 4) > 7 || (flg & 0x20) != 0
                || ((cmf << 8) | flg) % 31 != 0) {
            throw new InvalidImageFormatException("Invalid zlib header");
        }
        inflater = new Inflater(true);
    }

    /**
     * Returns the next input byte, failing at the end of the stream.
     */
    private int next() throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new IOException("Unexpected end of stream");
        }
        return b;
    }

    /**
     * Inflates the next output into outBuf. A byte of input is given only when the inflater can
     * make no progress without it.
     */
    private void fill() throws InvalidImageFormatException, IOException {
        try {
            while ((count = inflater.inflate(outBuf)) == 0 && !inflater.finished()) {
                inBuf[0] = (byte) next();
                inflater.setInput(inBuf);
            }
        } catch (DataFormatException e) {
            throw new InvalidImageFormatException(e.getMessage());
        }
        adler.update(outBuf, 0, count);
        pos = 0;
    }

    /**
     * Returns the next inflated byte, 0 to 255. Throws if the stream has ended.
     */
    int read() throws InvalidImageFormatException, IOException {
        while (pos == count) {
            if (inflater.finished()) {
                throw new InvalidImageFormatException("Image data too short");
            }
            fill();
        }
        return outBuf[pos++] & 0xFF;
    }

    /**
     * Checks that the deflate stream ends where the read data ends.
     */
    void assertZLIBDataEnd() throws InvalidImageFormatException, IOException {
        while (pos == count && !inflater.finished()) {
            fill();
        }
        if (pos < count) {
            throw new InvalidImageFormatException("Image data too long");
        }
    }

    /**
     * Reads the big-endian Adler-32 trailer and compares it with the inflated data.
     */
    void checkAdler32() throws InvalidImageFormatException, IOException {
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum = (sum << 8) | next();
        }
        if (sum != (int) adler.getValue()) {
            throw new InvalidImageFormatException("Adler-32 mismatch");
        }
    }

    /**
     * Frees the inflater. May be called more than once.
     */
    void dispose() {
        inflater.end();
    }
}
