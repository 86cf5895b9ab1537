/*
 * Base for image decoders that take either a byte array or an input stream as source and report to
 * a DecoderListener. Subclasses supply the format test, signature length, prepare and decode; init
 * stores the source, checkSignature tests signature bytes read once from the stream, and dispose
 * drops the listener, source and cached signature.
 */
package com.ibm.oti.pbpui.awt.image.decoder;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractDecoder {
    public abstract boolean isTargetFormat(byte[] header);

    public abstract int getSignatureLength();

    protected DecoderListener listener;
    protected InputStream is;
    protected byte[] data;
    /**
     * Filled at most once per decoder by getPrereadSignature, so repeated checks consume no more
     * stream bytes.
     */
    private byte[] prereadSignature;
    private boolean isDefaultImageConsumer = false;

    protected AbstractDecoder() {
        super();
    }

    public abstract void prepare();

    public abstract void decode() throws InvalidImageFormatException;

    protected byte[] getPrereadSignature() {
        // With a byte-array source is stays null, so this returns null; an IOException also leaves
        // it null, and checkSignature then reports false.
        if (is != null && prereadSignature == null) {
            int n = getSignatureLength();
            prereadSignature = new byte[n];
            try {
                is.read(prereadSignature);
            } catch (IOException e) {
                prereadSignature = null;
            }
        }
        return prereadSignature;
    }

    protected boolean checkSignature() {
        byte[] signature = getPrereadSignature();
        if (signature != null) {
            return isTargetFormat(signature);
        } else {
            return false;
        }
    }

    protected void setDefaultImageConsumer() {
        isDefaultImageConsumer = true;
    }

    public void init(DecoderListener listener, byte[] data) {
        this.listener = listener;
        this.data = data;
    }

    public void init(DecoderListener listener, InputStream is) {
        this.listener = listener;
        this.is = is;
    }

    public void dispose() {
        listener = null;
        data = null;
        is = null;
        prereadSignature = null;
    }

    public boolean isDefaultImageConsumer() {
        return isDefaultImageConsumer;
    }
}
