/*
 * Decoders that parse a whole image held in memory. The constructor sends a byte[] or InputStream
 * source to the matching init and rejects anything else with an AWTError; prepare drains a stream
 * source into data, and checkSignature falls back to testing data when the stream's signature
 * bytes do not match.
 */
package com.ibm.oti.pbpui.awt.image.decoder;

import java.awt.AWTError;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ByteArrayDecoder extends AbstractDecoder {
    public ByteArrayDecoder(DecoderListener listener, Object source) {
        this();
        if (source instanceof byte[]) {
            init(listener, (byte[]) source);
        } else if (source instanceof InputStream) {
            init(listener, (InputStream) source);
        } else {
            throw new AWTError("Bad source");
        }
    }

    public ByteArrayDecoder() {
        super();
    }

    protected boolean checkSignature() {
        if (super.checkSignature()) {
            return true;
        }
        // For a stream source data stays null until prepare runs, so isTargetFormat may receive
        // null here.
        return isTargetFormat(data);
    }

    /**
     * Reads the whole stream (from its mark) into the data buffer.
     */
    public void prepare() {
        if (is != null && listener != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Rewinds to the mark, so the signature bytes that checkSignature already consumed
                // are copied into data too.
                is.reset();
                byte[] buf = new byte[listener.getImageReadBufSize()];
                int x;
                while ((x = is.read(buf)) != -1) {
                    bos.write(buf, 0, x);
                }
            } catch (IOException e) {
                if (listener.isImageStackTraceEnable()) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            // Bytes read before an IOException are still kept as data, and the stream is closed in
            // either case.
            data = bos.toByteArray();
        }
    }
}
