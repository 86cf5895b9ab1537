/*
 * Fans out image-production events to a shared list of ImageConsumer objects. Subclasses implement
 * startProduction: they register the consumer, then either push pixels themselves or hand a stream
 * or byte array to DecoderFactory with this object as the DecoderListener. The decoder's callbacks
 * arrive at the notify methods, which forward each event to every registered consumer. Every
 * access to the consumer Vector locks on that Vector, and notifyImageComplete ends a production by
 * clearing it.
 */
package com.ibm.oti.pbpui.awt.image;

import com.ibm.oti.pbpui.AWTProperties;
import com.ibm.oti.pbpui.awt.image.decoder.DecoderFactory;
import com.ibm.oti.pbpui.awt.image.decoder.DecoderListener;
import com.ibm.oti.pbpui.awt.impl.ImageImpl;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Vector;

public abstract class AbstractImageProducer implements ImageProducer, DecoderListener {
    /**
     * Consumers registered for the current production, shared with subclasses; anyone iterating it
     * must lock on this Vector as the methods here do, and addConsumer keeps duplicates (by
     * equals) out.
     */
    protected Vector consumers = new Vector();

    /**
     * Asks each ImageImpl consumer in order until one reports a nonzero handle; if the first
     * ImageImpl gives 0, the next one is asked, and 0 comes back when none has a handle.
     */
    public int getNativeImageHandle() {
        int nativeImageHandle = 0;
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ImageConsumer c = (ImageConsumer)i.next() ;
                if (nativeImageHandle == 0) {
                    if (c instanceof ImageImpl) {
                        nativeImageHandle = ((ImageImpl)c).getNativeImageHandle();
                    }
                }
            }
        }
        return nativeImageHandle;
    }

    /**
     * True only for exactly one registered consumer that is an ImageImpl; an ImageImpl plus any
     * second consumer gives false. The result goes to the decoder as its third argument.
     */
    private boolean isDefaultImageConsumer() {
        synchronized(this.consumers) {
            return (this.consumers.size() == 1) && (this.consumers.elementAt(0) instanceof ImageImpl);
        }
    }

    /**
     * Returns the decoder's result; StreamImageProducer and RawDataImageProducer turn false into
     * IMAGEERROR for every consumer.
     */
    protected boolean doProduction(InputStream in) {
        return DecoderFactory.decodeDefaultImageFormat(this, in, isDefaultImageConsumer());
    }

    protected boolean doProduction(byte[] data) {
        return DecoderFactory.decodeDefaultImageFormat(this, data, isDefaultImageConsumer());
    }

    public abstract void startProduction(ImageConsumer ic);

    public void addConsumer(ImageConsumer ic) {
        synchronized(this.consumers) {
            // The check and the add share one lock, so two threads registering the same consumer
            // still add it only once.
            if (!isConsumer(ic)) {
                this.consumers.addElement(ic);
            }
        }
    }

    public boolean isConsumer(ImageConsumer ic) {
        synchronized(this.consumers) {
            return this.consumers.contains(ic);
        }
    }

    public void removeConsumer(ImageConsumer ic) {
        synchronized(this.consumers) {
            this.consumers.removeElement(ic);
        }
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        // do nothing.
    }

    /**
     * These forwarders walk the live list, so a consumer must not add or remove consumers from
     * inside these callbacks, or the Vector's iterator throws ConcurrentModificationException.
     */
    public void notifySetDimensions(int w, int h) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).setDimensions(w, h);
            }
        }
    }

    public void notifySetColorModel(ColorModel cm) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).setColorModel(cm);
            }
        }
    }

    public void notifySetProperties(Hashtable props) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).setProperties(props);
            }
        }
    }

    public void notifySetHints(int hintFlags) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).setHints(hintFlags);
            }
        }
    }

    // This is used to deliver pixels whenever the scanline protocol is used.
    public void notifySetPixels(int x, int y, int w, int h, ColorModel cm,
                                byte pix[], int off, int scansize) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).setPixels(x, y, w, h, cm, pix, off, scansize);
            }
        }
    }

    public void notifySetPixels(int x, int y, int w, int h, ColorModel cm,
                                int pix[], int off, int scansize) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).setPixels(x, y, w, h, cm, pix, off, scansize);
            }
        }
    }
    
    /**
     * Only ImageImpl consumers get the background color; any other consumer is skipped without
     * notice.
     */
    public void notifySetBackgroundColor(Color color) {
        synchronized(this.consumers) {
            ListIterator i = this.consumers.listIterator();
            while(i.hasNext()) {
                ImageConsumer c = (ImageConsumer)i.next();
                if (c instanceof ImageImpl) {
                    ((ImageImpl)c).setBackgroundColor(color);
                }
            }
        }
    }

    public void notifyImageComplete(int status) {
        synchronized(this.consumers) {
            // Iterates a snapshot, so a consumer may call removeConsumer from imageComplete; the
            // lock is held by the same thread, so that call does not block.
            ListIterator i = new Vector(this.consumers).listIterator();
            while(i.hasNext()) {
                ((ImageConsumer)i.next()).imageComplete(status);
            }
            // Completion ends the production, but a finished frame does not: later frames follow.
            // Every consumer must register again through startProduction to receive the image a
            // second time.
            if (status != ImageConsumer.SINGLEFRAMEDONE) {
                this.consumers.removeAllElements();
            }
        }
    }
    
    /**
     * Chunk size that RawDataImageProducer.loadRawData uses when reading a stream.
     */
    public int getImageReadBufSize() {
        return AWTProperties.getImageReadBufSize();
    }

    public boolean isImageStackTraceEnable() {
        return AWTProperties.isImageStackTraceEnable();
    }
}
