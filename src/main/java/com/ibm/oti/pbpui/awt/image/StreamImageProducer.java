/*
 * Decodes from a stream that the subclass opens anew on every start; a null stream or failed
 * decode becomes IMAGEERROR for all registered consumers.
 */
package com.ibm.oti.pbpui.awt.image;

import java.awt.image.ImageConsumer;
import java.io.InputStream;

public abstract class StreamImageProducer extends AbstractImageProducer {
    public abstract InputStream createInputStream();

    public synchronized void startProduction(ImageConsumer ic) {
        this.addConsumer(ic);
        InputStream source = this.createInputStream();
        if (source == null || !doProduction(source)) {
            notifyImageComplete(ImageConsumer.IMAGEERROR);
        }
    }
}
