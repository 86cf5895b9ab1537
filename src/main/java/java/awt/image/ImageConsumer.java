/*
 * Receives an image from a producer: its size, properties, colour model and hints, blocks of
 * pixels as bytes or ints, and a final status.
 */
package java.awt.image;

import java.util.Hashtable;

/**
 * Receives the pixels of an image from an image producer.
 */
public interface ImageConsumer {
    /** setHints bits. */
    int RANDOMPIXELORDER = 1;
    int TOPDOWNLEFTRIGHT = 2;
    int COMPLETESCANLINES = 4;
    int SINGLEPASS = 8;
    int SINGLEFRAME = 16;

    /** imageComplete status values. */
    int IMAGEERROR = 1;
    int SINGLEFRAMEDONE = 2;
    int STATICIMAGEDONE = 3;
    int IMAGEABORTED = 4;

    void setDimensions(int width, int height);

    void setProperties(Hashtable props);

    void setColorModel(ColorModel model);

    void setHints(int hintflags);

    /**
     * Gives a block of w by h pixels at (x,y); pixel (i,j) of the block is at pixels[off +
     * j*scansize + i].
     */
    void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize);

    void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize);

    void imageComplete(int status);
}
