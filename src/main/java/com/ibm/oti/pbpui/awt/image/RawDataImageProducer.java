/*
 * Decodes an image held in memory as a byte slice, given at construction or filled by subclasses
 * through loadRawData.
 */
package com.ibm.oti.pbpui.awt.image;

import java.awt.image.ImageConsumer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class RawDataImageProducer extends AbstractImageProducer {
    /**
     * Null until given or loaded; offset and length must lie within it.
     */
    private byte[] data;
    private int offset;
    private int length;

    public RawDataImageProducer(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
    
    public RawDataImageProducer() {
        this(null, 0, 0);
    }
    
    protected byte[] getRawData() {
        return this.data;
    }
    
    protected int getOffset() {
        return this.offset;
    }

    protected int getLength() {
        return this.length;
    }
    
    /**
     * Reads the stream to its end in chunks of getImageReadBufSize bytes, closes it, and replaces
     * the slice with the whole result at offset 0. On IOException the previous slice is kept, the
     * stream is closed, and the trace is printed only when enabled.
     */
    protected void loadRawData(InputStream source) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int buffSize = this.getImageReadBufSize();
            byte[] buf = new byte[buffSize];
            int result;
            while((result = source.read(buf)) != -1) {
                baos.write(buf, 0, result);
            }
            source.close();

            this.data = baos.toByteArray();
            this.offset = 0;
            this.length = this.data.length;
        } catch (IOException ex) {
            if (this.isImageStackTraceEnable()) {
                ex.printStackTrace();
            }
            try {
                source.close();
            } catch (IOException e) {
            }
        }
    }

    public synchronized void startProduction(ImageConsumer ic) {
        this.addConsumer(ic);
        // A missing buffer or a failed decode is reported as IMAGEERROR to every registered
        // consumer, which also clears the list.
        // The decoders see only the slice data[offset, offset + length).
        if (this.data == null || !doProduction(this.offset == 0 && this.length == this.data.length
                ? this.data : Arrays.copyOfRange(this.data, this.offset, this.offset + this.length))) {
            notifyImageComplete(ImageConsumer.IMAGEERROR);
        }
    }
}
