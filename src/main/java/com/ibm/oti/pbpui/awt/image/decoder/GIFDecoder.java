package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.Color;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.IOException;

public final class GIFDecoder extends StreamDecoder {
    private byte[] gct_colormap;

    private int gct_bits;

    private int gct_size;

    private static final int GIFSIGNATURE_LEN = 6;

    private static final int GRAPHIC_CONTROL_EXTENSION_LEN = 4;

    private int transparentColorIndex;

    private int disposalmethod;

    private int delaytime;

    private static final int TRAILER = 0x3b;

    private static final int EXTENSION_INTRODUCER = 0x21;

    private static final int APPLICATION_EXTENSION = 0xff;

    private static final int PLAIN_TEXT_EXTENSION = 0x01;

    private static final int COMMENT_EXTENSION = 0xfe;

    private static final int GRAPHIC_CONTROL_EXTENSION = 0xf9;

    private static final int IMAGE_DESCRIPTOR = 0x2c;

    private static final int[] INTERLACERATE = { 8, 8, 4, 2 };

    private static final int[] INTERLACESTART = { 0, 4, 2, 1 };

    private static final int MAX_LZW_STACKSIZE = 4096;

    public GIFDecoder(DecoderListener aListener, Object source) {
        super(aListener, source);
    }

    public int getDisposalMethod() {
        return disposalmethod;
    }

    public int getDelayTime() {
        return delaytime;
    }

    public boolean isTargetFormat(byte[] signature) {
        if (signature == null || signature.length < GIFSIGNATURE_LEN) {
            return false;
        }

        // GIF87a || GIF89a
        return signature[0] == 'G' && signature[1] == 'I' && signature[2] == 'F';
    }

    public int getSignatureLength() {
        return GIFSIGNATURE_LEN;
    }

    public void decode() throws InvalidImageFormatException {
        boolean hasImage = false;
        try {
            transparentColorIndex = -1;
            // readHeader
            readHeader();

            // readImageInfo
            readLogicalScreen();
            do {
                switch (is.read()) {
                    case IMAGE_DESCRIPTOR:
                        decodeImage();
                        transparentColorIndex = -1;
                        hasImage = true;
                        break;
                    case EXTENSION_INTRODUCER:
                        readExtension();
                        break;
                    case TRAILER:
                    case -1:
                        if (hasImage)
                            listener.notifyImageComplete(ImageConsumer.STATICIMAGEDONE);
                        else
                            throw new InvalidImageFormatException("incomplete");
                        return;
                }
            }

            while (true);
        }

        catch (IOException ex) {
            throw new InvalidImageFormatException(ex.toString());
        }

        finally {
            dispose();
        }
    }

    public void dispose() {
        gct_colormap = null;

        super.dispose();
    }

    private int readInt16LE() throws IOException {
        int int1, int2;
        if ((int1 = is.read()) == -1 || (int2 = is.read()) == -1) {
            throw new IOException("Unexpected end of stream");
        }
        // Little endian: lsb followed by msb
        return (int1 | (int2 << 8));
    }

    private void readHeader() throws IOException {
        is.skip(getSignatureLength()); // may not read complete signature
    }

    private void readLogicalScreen() throws IOException, InvalidImageFormatException {
        int flags, backgroundColorIndex;
        int index = 0;

        int screenWidth = readInt16LE();
        int screenHeight = readInt16LE();
        listener.notifySetDimensions(screenWidth, screenHeight);

        // flag field
        flags = is.read();
        if (flags == -1) {
            throw new InvalidImageFormatException("invalid flag field");
        }

        backgroundColorIndex = is.read();
        is.read(); // pixelAspectRatio

        // 1 for Global Color Table Flag
        if ((flags & 0x80) != 0) {
            // Bits per Pixel
            gct_bits = (flags & 0x07) + 1;
            gct_size = 1 << gct_bits;

            gct_colormap = new byte[gct_size * 3];

            // background color is the RGB triple of this index
            // parse RGB triples
            for (int i = 0; i < gct_size; i++) {
                gct_colormap[index++] = (byte) is.read();
                gct_colormap[index++] = (byte) is.read();
                gct_colormap[index++] = (byte) is.read();
            }

            if (backgroundColorIndex >= 0 && backgroundColorIndex < gct_size) {
                backgroundColorIndex *= 3;
                listener.notifySetBackgroundColor(new Color(((gct_colormap[backgroundColorIndex] & 0xff) << 16)
                        | ((gct_colormap[backgroundColorIndex + 1] & 0xff) << 8)
                        | (gct_colormap[backgroundColorIndex + 2] & 0xff)));
            }
        } else {
            gct_size = -1;
        }
    }

    private void readExtension() throws IOException, InvalidImageFormatException {
        int extensionLabel;
        byte[] br;

        switch (extensionLabel = this.is.read()) {
            case -1:
                throw new InvalidImageFormatException("invalid extension label");
            case PLAIN_TEXT_EXTENSION:
            case COMMENT_EXTENSION:
            case APPLICATION_EXTENSION:
                break;
            case GRAPHIC_CONTROL_EXTENSION:
                // read and parse next sub-block
                // READ GRAPHIC CONTROL EXTENSION
                br = readSubBlock();
                if (br == null || br.length < GRAPHIC_CONTROL_EXTENSION_LEN) {
                    throw new InvalidImageFormatException("invalid GCE");
                }

                // TRANSPARENT BIT = bit 0 of Graphic control extension packed field
                if ((br[0] & 0x01) != 0) {
                    // Transparent color index = 4th byte of GC Extension Body
                    transparentColorIndex = br[3] & 0xff;
                }

                // Disposal Method is bit 4,3 and 2 of packed field, shifted right by 2
                // 0 No disposal method is specified. The graphic is to be left in place.
                // 1 Do not dispose. The graphic is to be left in place.
                // 2 Restore to background color. The area used by the graphic must be restored to the background color.
                // 3 Restore to previous. The decoder is required to restore the area overwritten by the graphic with what was there prior to
                // rendering the graphic.
                disposalmethod = (br[0] & 0x1C) >> 2;
                // delaytime in 100th of seconds == multiple of 10 ms
                delaytime = (br[1] & 0xff) | ((br[2] & 0xff) << 8);

                break;
        }
        // Skip blocks
        while (readSubBlock() != null);
    }

    private byte[] readSubBlock() throws IOException {
        int ret;
        int size = is.read();
        // There may be no sub block; just an end marker
        if (size <= 0)
            return null;
        byte[] b = new byte[size];
        int pos = 0;
        while (pos < size) {
            ret = is.read(b, pos, size - pos);
            if (ret == -1) {
                return null;
            }
            pos += ret;
        }
        return b;
    }

    private void decodeImage() throws IOException, InvalidImageFormatException {
        int[] ct_interlace = null;
        int read_value = -1, flags;
        int[] stackTop = new int[1];

        try { // OutOfMemoryError
            // left, top, width and height of the image
            int imageleft = readInt16LE();
            int imagetop = readInt16LE();
            int imagewidth = readInt16LE();
            int imageheight = readInt16LE();

            // image flags
            flags = is.read();
            if (flags == -1) {
                throw new InvalidImageFormatException("invalid flag");
            }

            // interlacing
            if ((flags & 0x40) != 0) {
                ct_interlace = new int[5];
                ct_interlace[0] = 0;
                // rows before the end of each pass; a pass that starts below the image has none
                ct_interlace[1] = (imageheight + INTERLACERATE[0] - 1 - INTERLACESTART[0]) / INTERLACERATE[0];
                ct_interlace[2] = (imageheight + INTERLACERATE[1] - 1 - INTERLACESTART[1]) / INTERLACERATE[1] + ct_interlace[1];
                ct_interlace[3] = (imageheight + INTERLACERATE[2] - 1 - INTERLACESTART[2]) / INTERLACERATE[2] + ct_interlace[2];
                ct_interlace[4] = (imageheight + INTERLACERATE[3] - 1 - INTERLACESTART[3]) / INTERLACERATE[3] + ct_interlace[3];
            }

            // Colortable
            // Local Colortable if flag set
            IndexColorModel colorModel;
            if ((flags & 0x80) != 0) {
                // Bits per Pixel
                int bits = (flags & 0x07) + 1;
                int size = 1 << bits;
                byte[] colormap = new byte[size * 3];
                int index = 0;

                // parse RGB triples
                for (int i = 0; i < size; i++) {
                    colormap[index++] = (byte) is.read();
                    colormap[index++] = (byte) is.read();
                    colormap[index++] = (byte) is.read();
                }
                colorModel = new IndexColorModel(bits, size, colormap, 0, false,
                                                    transparentColorIndex);
            }
            // Use Global Colortable
            else {
                if (gct_size == -1) {
                    throw new InvalidImageFormatException("no color table");
                }
                colorModel =
                        new IndexColorModel(gct_bits,
                                            gct_size,
                                            gct_colormap,
                                            0,
                                            false,
                                            transparentColorIndex);
            }
            listener.notifySetColorModel(colorModel);

            // Image
            int codesize = is.read();
            // the clear code, the end code and the first free code must fit into the string table
            if (codesize == -1 || codesize > 11) {
                throw new InvalidImageFormatException("invalid LZW code size");
            }
            int initcodesize = codesize;
            int clearcode = 1 << codesize;
            int endcode = clearcode + 1;
            int freecode = clearcode + 2;
            codesize++;
            int mask = (1 << codesize) - 1;
            int code = 0, oldcode = -1;

            short[] prefix = new short[MAX_LZW_STACKSIZE];
            byte[] append = new byte[MAX_LZW_STACKSIZE];
            byte[] stack = new byte[MAX_LZW_STACKSIZE];

            for (int i = 0; i < clearcode; i++) {
                prefix[i] = 0;
                append[i] = (byte) i;
            }
            byte[] pixelmap = new byte[imagewidth * imageheight];
            byte[] bs = null;
            int bsize = 0;

            int bufint = 0; // bit buffer to store bits which aren't processed yet
            int bufintBits = 0; // number of bits in bufint
            int line = 0;
            int index = 0;
            for (int y = 0; y < imageheight; y++) {
                // Interlace
                if (ct_interlace != null) {
                    for (int ii = line; ii < 4; ii++) {
                        if (y < ct_interlace[ii + 1]) {
                            line = ii;
                            index = (INTERLACESTART[line] + (y - ct_interlace[line]) * INTERLACERATE[line])
                                    * imagewidth;
                            break;
                        }
                    }
                } else {
                    index = y * imagewidth;
                }

                for (int x = 0; x < imagewidth; x++) {
                    // Refill the stack when it is empty
                    if (stackTop[0] == 0) {
                        // Not enough bits for a code
                        if (bufintBits < codesize) {
                            // fill bufint with at least one more byte (8 bit)
                            // try to read more bytes from stream
                            if (bsize == 0) {
                                if ((bs = readSubBlock()) == null) {
                                    pixelmap[index + x] = 0;
                                    continue;
                                }
                                bsize = bs.length;
                            }
                            // Take 8 bit of it and shift into bufferInt
                            bufint += (bs[bs.length - bsize] & 0xff) << bufintBits;

                            bufintBits += 8;
                            bsize--;
                            // try once more
                            x--;
                            continue;
                        }

                        // Take codeword
                        code = bufint & mask;
                        bufint >>= codesize;
                        bufintBits -= codesize;

                        if ((code > freecode) || (code == endcode)) {
                            // stop decoding this row
                            break;
                        }
                        if (code == clearcode) {
                            freecode = clearcode + 2;
                            codesize = initcodesize + 1;
                            mask = (1 << codesize) - 1;
                            oldcode = -1;
                            // repeat without reading new code
                            x--;
                            continue;
                        }

                        // if not clearCode
                        if (oldcode == -1) {
                            stack[stackTop[0]++] = append[code];
                            oldcode = code;
                            read_value = code;
                            // repeat without reading new code
                            x--;
                            continue;
                        }

                        // hopefully normal code
                        int incode = code;

                        // code equals freecode => KwKwKwK
                        if (code == freecode) {
                            stack[stackTop[0]++] = (byte) read_value;
                            code = oldcode;
                        }

                        // while code > clearCode
                        while (code > clearcode) {
                            // read prefix
                            stack[stackTop[0]++] = append[code];
                            code = prefix[code] & 0xffff;
                        }

                        // postfix is lowest byte of code
                        read_value = append[code] & 0xff;

                        stack[stackTop[0]++] = (byte) read_value;

                        // Add to string table; a full table stays as it is until the next clear code
                        if (freecode < MAX_LZW_STACKSIZE) {
                            prefix[freecode] = (short) oldcode;
                            append[freecode] = (byte) read_value;
                            freecode++;
                            if ((freecode & mask) == 0 && freecode < MAX_LZW_STACKSIZE) {
                                codesize++;
                                mask += freecode;
                            }
                        }
                        oldcode = incode;
                    }

                    // Take next pixel from stack
                    stackTop[0]--;
                    pixelmap[index + x] = (byte) (stack[stackTop[0]] & 0xff);
                } // inner for
            } // outer for

            listener.notifySetPixels(imageleft, imagetop, imagewidth, imageheight, colorModel, pixelmap, 0, imagewidth);
            if (delaytime > 0)
                listener.notifyImageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }

        catch (OutOfMemoryError ome) {
            throw new IOException(ome.toString());
        }
    }
}
