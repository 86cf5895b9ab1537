/*
 * Receives a decoder's results as callbacks: the GIF and JPEG decoders report dimensions first,
 * then color model and pixels where decoded, and signal success through notifyImageComplete.
 */
package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.util.Hashtable;

public interface DecoderListener {
    void notifySetDimensions(int width, int height);

    void notifySetColorModel(ColorModel colorModel);

    void notifySetHints(int hints);

    void notifySetProperties(Hashtable properties);

    void notifySetPixels(int x, int y, int width, int height, ColorModel model, byte[] pixels, int offset, int scansize);

    void notifySetPixels(int x, int y, int width, int height, ColorModel model, int[] pixels, int offset, int scansize);

    void notifySetBackgroundColor(Color bgcolor);

    void notifyImageComplete(int completionStatus);

    int getImageReadBufSize();

    /**
     * StreamDecoder.prepare checks this before printing the stack trace of a failed stream reset.
     */
    boolean isImageStackTraceEnable();
}
