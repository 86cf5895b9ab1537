package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.image.ImageConsumer;
import java.io.IOException;

public class JPEGDecoder extends StreamDecoder {
    private static final int JPEGSIGNATURE_LEN = 2;

    // Start Of Frame markers
    private static final int M_SOF0 = 0xc0;

    private static final int M_SOF1 = 0xc1;

    private static final int M_SOF2 = 0xc2;

    private static final int M_SOF3 = 0xc3;

    private static final int M_SOF5 = 0xc5;

    private static final int M_SOF6 = 0xc6;

    private static final int M_SOF7 = 0xc7;

    private static final int M_SOF9 = 0xc9;

    private static final int M_SOFA = 0xca;

    private static final int M_SOFB = 0xcb;

    private static final int M_SOFD = 0xcd;

    private static final int M_SOFE = 0xce;

    private static final int M_SOFF = 0xcf;

    private static final int M_EOI = 0xd9;

    private static final int M_SOS = 0xda;

    public JPEGDecoder(DecoderListener aListener, Object source) {
        super(aListener, source);
    }

    /**
     * Reads given number of bytes from stream (skip them)
     * 
     * @param length
     *            number of bytes to skip
     * @throws <code>IOException</code>
     */
    private void skipBytes(int length) throws IOException {
        while (length-- > 0) {
            is.read();
        }
    }

    /**
     * Reads the next 2 bytes from stream and returns them as 16bit integer.
     * 
     * @return 16bit int, i.e. 2 bytes from stream msb first
     * @throws <code>IOException</code>
     */
    private int readInt16BE() throws IOException {
        int int1, int2;

        if ((int1 = is.read()) == -1 || (int2 = is.read()) == -1) {
            throw new IOException("Unexpected end of stream");
        }
        return int1 << 8 | int2;
    }

    private void readSOFn() throws IOException, InvalidImageFormatException {
        int temp;

        int segmentLength = readInt16BE();
        // Data precision
        temp = is.read();

        // Image Height
        int imageheight = readInt16BE();

        // Image Width
        int imagewidth = readInt16BE();

        // # of components
        temp = is.read();
        if (segmentLength != 8 + temp * 3) {
            throw new InvalidImageFormatException("Invalid SOF marker length");
        }

        for (int i = 0; i < temp; i++) {
            // Component ID Code, 1=Y, 2=Cb, and 3=Cr
            is.read();

            // Bit 0-3 Vertical Sampling Factor in Decoder
            // Bit 4-7 Horizontal Sampling Factor in Decoder
            is.read();

            // Quantization Table Destination Selector
            is.read();
        }
        listener.notifySetDimensions(imagewidth, imageheight);
    }

    public boolean isTargetFormat(byte[] signature) {
        if (signature == null || signature.length < JPEGSIGNATURE_LEN) {
            return false;
        }

        // JPEG header: FF D8
        return signature[0] == (byte) 0xff && signature[1] == (byte) 0xd8;
    }

    public int getSignatureLength() {
        return JPEGSIGNATURE_LEN;
    }

    public void decode() throws InvalidImageFormatException {
        try {
            // Skip first marker bytes
            is.skip(getSignatureLength());

            do {
                // read marker
                if (is.read() != 0xff) {
                    throw new InvalidImageFormatException("No marker");
                }

                switch (is.read()) {
                    case M_SOF0: // Huffman Baseline DCT
                    case M_SOF1: // Huffman Extended Sequential
                    case M_SOF2: // Huffman Progressive
                    case M_SOF3: // Huffman Lossless
                    case M_SOF5: // Huffman Differential Sequential
                    case M_SOF6: // Huffman Differential Progressive
                    case M_SOF7: // Huffman Differential Lossless
                    case M_SOF9: // Arithmetic Extended Sequential
                    case M_SOFA: // Arithmetic Progressive
                    case M_SOFB: // Arithmetic Lossless
                    case M_SOFD: // Arithmetic Differential Sequential
                    case M_SOFE: // Arithmetic Differential Progressive
                    case M_SOFF: // Arithmetic Differential Lossless
                        // Start of Frame: read the image dimensions
                        readSOFn();
                        break;

                    case M_EOI:
                        // File ending
                    case M_SOS:
                        // Image complete
                        listener.notifyImageComplete(ImageConsumer.STATICIMAGEDONE);
                        return;

                    default:
                        // Skip other markers
                        skipBytes(readInt16BE() - 2);
                        break;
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

}
