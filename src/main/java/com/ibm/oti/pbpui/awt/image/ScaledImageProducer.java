/*
 * Produces a copy of a source ImageImpl scaled to dstWidth by dstHeight. When the source is
 * already prepared and dst is set, starting production has dst build its native handle; a source
 * neither prepared nor failed is asked to prepare with this object as observer, and imageUpdate
 * later completes the waiting consumers. Consumers that are not the ScaledImageImpl also receive
 * dst's pixels in one setPixels call. Each completed consumer is dropped from the list.
 */
package com.ibm.oti.pbpui.awt.image;

import com.ibm.oti.pbpui.awt.impl.ImageImpl;
import com.ibm.oti.pbpui.awt.impl.ScaledImageImpl;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.util.ListIterator;
import java.util.Vector;

public final class ScaledImageProducer extends AbstractImageProducer implements ImageObserver {
    private ImageImpl src;
    private ScaledImageImpl dst;
    private int dstWidth;
    private int dstHeight;
    /**
     * Passed unchanged to each consumer's setHints.
     */
    private int hints;
    /**
     * Pixels of dst, fetched once per delivery pass and cleared after it so the next pass reads
     * dst again.
     */
    private int[] dstPixels;

    public ScaledImageProducer(ImageImpl src, int dstwidth, int dstheight,
            int hints) {
        this.src = src;
        this.dstWidth = dstwidth;
        this.dstHeight = dstheight;
        this.hints = hints;
    }
    
    /**
     * A ScaledImageImpl gets no pixels here and counts as success; any other consumer gets the
     * whole scaled image, and false comes back when there is no dst or its getPixels gives null.
     */
    private boolean checkImageConsumer(ImageConsumer ic) {
        if (!(ic instanceof ScaledImageImpl)) {
            if (dstPixels == null && dst != null) {
                dstPixels = dst.getPixels();
            }
            if (dstPixels == null) {
                return false;
            }
            ic.setPixels(0, 0, this.dstWidth, this.dstHeight, ColorModel.getRGBdefault(), dstPixels, 0, this.dstWidth);
        }
        return true;
    }
    
    public void setScaledImageImpl(ScaledImageImpl scaledImageImpl) {
        this.dst = scaledImageImpl;
    }
    
    public synchronized void startProduction(ImageConsumer ic) {
        this.addConsumer(ic);

        boolean success = src.isSuccessPrepareImage();
        boolean failed = src.isFailedPrepareImage();
        // A prepared source with no dst falls to the else branch and is asked to prepare again
        // unless it is also marked failed.
        if (success && dst != null) {
            dst.createNativeImageHandle();
        } else {
            if (!failed) {
                src.prepareImage(this, false);
            }
        }
        
        synchronized(this.consumers) {
            ListIterator i = new Vector(this.consumers).listIterator();
            while(i.hasNext()) {
                ImageConsumer consumer = (ImageConsumer)i.next() ;
                consumer.setDimensions(this.dstWidth, this.dstHeight);
                consumer.setColorModel(ColorModel.getRGBdefault());
                consumer.setHints(hints);
                if (!(success || failed)) {
                    // source still loading; completion is delivered from imageUpdate
                    continue;
                }
                // A failed source, or a prepared one whose pixels cannot be delivered to this
                // consumer, yields IMAGEERROR.
                if (success && checkImageConsumer(consumer)) {
                    consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
                } else {
                    consumer.imageComplete(ImageConsumer.IMAGEERROR);
                }
                // A completed consumer must register again to receive the image another time.
                this.consumers.removeElement(consumer);
            }
        }
        dstPixels = null;
    }
    
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Intermediate updates such as SOMEBITS alone return true so the source keeps reporting.
        boolean done = (infoflags & (FRAMEBITS | ALLBITS)) != 0;
        boolean error = (infoflags & (ERROR | ABORT)) != 0;
        if (!(done || error)) {
            return true;
        }
        
        if (done && dst != null) {
            dst.createNativeImageHandle();
        }

        synchronized(this.consumers) {
            ListIterator i = new Vector(this.consumers).listIterator();
            while(i.hasNext()) {
                ImageConsumer consumer = (ImageConsumer)i.next() ;
                if (done && checkImageConsumer(consumer)) {
                    consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
                } else {
                    consumer.imageComplete(ImageConsumer.IMAGEERROR);
                }
            }
            // Consumers that were still waiting are all completed now and released.
            this.consumers.removeAllElements();
        }
        dstPixels = null;
        // False tells the source this observer needs no further updates.
        return false;
    }
}
