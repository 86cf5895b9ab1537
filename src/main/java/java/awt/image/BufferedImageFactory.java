/*
 * Bridges platform image code and BufferedImage: it wraps impls in new images, exposes an image's
 * impl and reports its bounds, all through package access to its fields.
 */
package java.awt.image;

import com.ibm.oti.pbpui.awt.IBufferedImageFactory;
import com.ibm.oti.pbpui.awt.impl.BufferedImageImpl;

import java.awt.Rectangle;

class BufferedImageFactory implements IBufferedImageFactory {
    public BufferedImage createBufferedImage(BufferedImageImpl impl) {
        // An all-zero sub-rectangle marks a whole image, so sizes come from impl.
        return new BufferedImage(impl, 0, 0, 0, 0);
    }

    public BufferedImage createBufferedSubimage(BufferedImageImpl impl, int x, int y, int w, int h) {
        return new BufferedImage(impl, x, y, w, h);
    }

    public BufferedImageImpl getBufferedImageImpl(BufferedImage bi) {
        return bi.impl;
    }

    public Rectangle getBoundsOfImage(BufferedImage bi) {
        return new Rectangle(bi.subX, bi.subY, bi.getWidth(), bi.getHeight());
    }
}
