/*
 * Sends a fixed-size image read from a BufferedImageProxy to consumers, one row at a time in the
 * default RGB model. Each start delivers the whole image to every registered consumer and then
 * clears the list. Without a proxy, consumers still get dimensions and STATICIMAGEDONE but no
 * pixels.
 */
package com.ibm.oti.pbpui.awt.image;

import com.ibm.oti.pbpui.awt.impl.BufferedImageProxy;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.ListIterator;
import java.util.Vector;

public final class BufferedImageProducer extends AbstractImageProducer {
    private int width;
    private int height;
    private BufferedImageProxy proxy;

    public BufferedImageProducer(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    public void setBufferedImageProxy(BufferedImageProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Locks this object, then the consumer list, the same order the other producers use.
     */
    public synchronized void startProduction(ImageConsumer ic) {
        addConsumer(ic);
        synchronized(this.consumers) {
            ListIterator i = new Vector(this.consumers).listIterator();
            while(i.hasNext()) {
                ImageConsumer c = (ImageConsumer)i.next();
                c.setDimensions(this.width, this.height);
                
                if (proxy != null) {
                    // One row buffer is reused; for width 4 and height 3, each consumer gets three
                    // getRGB reads of 4 pixels each.
                    int pix[] = new int[this.width];
                    for (int y = 0; y < this.height; y++) {
                        this.proxy.getRGB(0, y, this.width, 1, pix, 0, this.width);
                        c.setPixels(0, y, this.width, 1, ColorModel.getRGBdefault(), pix, 0, this.width);
                    }
                }
                c.imageComplete(ImageConsumer.STATICIMAGEDONE);
            }
            // Each consumer must start production again to receive the image another time.
            this.consumers.removeAllElements();
        }
    }
}
