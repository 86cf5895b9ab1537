package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.AWTError;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamDecoder extends AbstractDecoder {
    /**
     * Default constructor.
     */
    public StreamDecoder() {
    }

    /**
     * Creates a new StreamDecoder with a listener and a source. The image source may be an InputStream or byte array; a byte array is wrapped in an InputStream.
     * 
     * @param listener
     *            the DecoderListener which listens to this decoder
     * @param source
     *            the image source, this must be an InputStream or a byte array, else an AWTError will be thrown
     */
    public StreamDecoder(DecoderListener listener, Object source) {
        this();
        if (source instanceof byte[]) {
            init( listener, (byte[]) source);
        }

        else if (source instanceof InputStream) {
            init( listener, (InputStream) source);
        }

        else {
            throw new AWTError("Bad source");
        }
    }

    /**
     * Initializes the decoder with a byte array source, wrapped in an InputStream.
     * 
     * @param listener
     *            the DecoderListener which listens to this decoder
     * @param bytes
     *            the image data
     */
    public void init(DecoderListener listener, byte[] bytes) {
        init( listener, new ByteArrayInputStream(bytes));
    }

    /**
     * Resets the input stream, if there is one.
     */
    public void prepare() {
        if (is != null) {
            try {
                is.reset();
            } catch (IOException ex) {
                if (listener != null && listener.isImageStackTraceEnable()) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
