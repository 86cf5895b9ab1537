/*
 * Presents an image whose pixels, colour model and properties live in a BufferedImageImpl,
 * optionally restricted to a sub-rectangle of it. Pixel access and subimage creation shift
 * coordinates by the stored origin before delegating, width and height fall back to the impl's
 * size when no sub-size is set, and every accessor returns null or -1, or does nothing, once impl
 * is null. getType inspects the colour model to map it onto one of the declared type constants.
 */
package java.awt.image;

import com.ibm.oti.pbpui.awt.GraphicsFactory;
import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.impl.BufferedImageImpl;
import com.ibm.oti.pbpui.awt.impl.DVBGraphicsImpl;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

public class BufferedImage extends Image {
    public static final int TYPE_CUSTOM = 0;

    public static final int TYPE_INT_RGB = 1;

    public static final int TYPE_INT_ARGB = 2;

    public static final int TYPE_INT_ARGB_PRE = 3;

    public static final int TYPE_INT_BGR = 4;

    public static final int TYPE_USHORT_565_RGB = 8;

    public static final int TYPE_USHORT_555_RGB = 9;

    public static final int TYPE_BYTE_BINARY = 12;

    public static final int TYPE_BYTE_INDEXED = 13;

    static {
        ImageFactory.setBufferedImageFactory(new BufferedImageFactory());
    }

    /**
     * Null after finalize; accessors check it before delegating.
     */
    BufferedImageImpl impl;

    /**
     * Origin and size inside impl; all four at zero marks a whole source image, as built by
     * createBufferedImage.
     */
    int subX;
    int subY;
    int subWidth;
    int subHeight;

    BufferedImage(BufferedImageImpl simpl, int x, int y, int w, int h) {
        impl = simpl;
        subX = x;
        subY = y;
        subWidth = w;
        subHeight = h;
    }

    public int getType() {
        ColorModel cm = getColorModel();
        int result = TYPE_CUSTOM;

        if (cm instanceof DirectColorModel) {
            DirectColorModel dcm = (DirectColorModel) cm;

            // Transfer type codes match ColorModel's: 3 is int and 1 is ushort. For example, int
            // masks 0xff0000, 0xff00 and 0xff with alpha mask 0xff000000 and no premultiplication
            // give TYPE_INT_ARGB; any other alpha mask leaves TYPE_CUSTOM.
            switch (dcm.getTransferType()) {
            case 3: // int transfer type
                if (dcm.getRedMask() == 0x00ff0000 && dcm.getGreenMask() == 0x0000ff00
                        && dcm.getBlueMask() == 0x000000ff) {
                    if (!dcm.hasAlpha()) {
                        result = TYPE_INT_RGB;
                    } else if (dcm.getAlphaMask() == 0xff000000) {
                        if (dcm.isAlphaPremultiplied()) {
                            result = TYPE_INT_ARGB_PRE;
                        } else {
                            result = TYPE_INT_ARGB;
                        }
                    }
                } else if (dcm.getRedMask() == 0x000000ff && dcm.getGreenMask() == 0x0000ff00
                        && dcm.getBlueMask() == 0x00ff0000) {
                    result = TYPE_INT_BGR;
                }
                break;
            case 1: // ushort transfer type
                // Only 16-bit layouts without alpha and with blue in the low five bits qualify,
                // told apart by their red and green masks.
                if (!dcm.hasAlpha() && dcm.getBlueMask() == 0x001f) {
                    if (dcm.getRedMask() == 0x0000f800 && dcm.getGreenMask() == 0x000007e0) {
                        result = TYPE_USHORT_565_RGB;
                    } else if (dcm.getRedMask() == 0x00007c00 && dcm.getGreenMask() == 0x000003e0) {
                        result = TYPE_USHORT_555_RGB;
                    }
                }
                break;
            }
        } else if (cm instanceof IndexColorModel) {
            IndexColorModel icm = (IndexColorModel) cm;

            // byte transfer type
            if (icm.getTransferType() == 0) {
                // A byte palette of exactly opaque black then opaque white is binary; any other
                // byte palette is indexed, and other transfer types stay custom.
                if (icm.getMapSize() == 2 && icm.getRGB(0) == 0xff000000 && icm.getRGB(1) == 0xffffffff
                        && !icm.hasAlpha()) {
                    result = TYPE_BYTE_BINARY;
                } else {
                    result = TYPE_BYTE_INDEXED;
                }
            }
        }
        return result;
    }

    public ColorModel getColorModel() {
        if (impl != null) {
            return impl.getColorModel();
        }
        return null;
    }

    public int getRGB(int x, int y) {
        // Reads a 1 by 1 region into a fresh one-element array and returns that element.
        return getRGB(x, y, 1, 1, new int[1], 0, 1)[0];
    }

    public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scan) {
        if (impl != null) {
            // Coordinates are relative to the subimage: with subX 10 and subY 20, point (0,0)
            // reads impl pixel (10,20).
            return impl.getRGB(startX + subX, startY + subY, w, h, rgbArray, offset, scan);
        }
        return null;
    }

    public void setRGB(int x, int y, int rgb) {
        setRGB(x, y, 1, 1, new int[] { rgb }, 0, 1);
    }

    public void setRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scan) {
        if (impl != null) {
            impl.setRGB(startX + subX, startY + subY, w, h, rgbArray, offset, scan);
        }
    }

    public int getWidth() {
        return getWidth(null);
    }

    public int getHeight() {
        return getHeight(null);
    }

    public Object getProperty(String key) {
        return getProperty(key, null);
    }

    public Graphics2D createGraphics() {
        if (impl != null) {
            DVBGraphicsImpl g;
            // Graphics creation runs while holding this image's monitor, serialising it against
            // other code synchronised on the same image.
            synchronized (this) {
                g = GraphicsFactory.createGraphics(this);
            }
            return g;
        }
        return null;
    }

    public BufferedImage getSubimage(int x, int y, int w, int h) {
        if (impl != null) {
            // Adds this image's origin so nested subimages still address impl in absolute
            // coordinates.
            return impl.getSubimage(x + subX, y + subY, w, h);
        }
        return null;
    }

    public String[] getPropertyNames() {
        if (impl != null) {
            return impl.getPropertyNames();
        }
        return null;
    }

    protected void finalize() throws Throwable {
        if (impl != null) {
            // Only an image with an all-zero sub-rectangle finalizes impl; a subimage just drops
            // its reference.
            if (subX == 0 && subY == 0 && subWidth == 0 && subHeight == 0) {
                // finalize source image only
                impl.finalize();
            }
            impl = null;
        }
        super.finalize();
    }

    public int getWidth(ImageObserver observer) {
        if (impl != null) {
            // A subWidth of 0 means the full impl width; -1 signals that no impl is held.
            return subWidth > 0 ? subWidth : impl.getWidth(observer);
        }
        return -1;
    }

    public int getHeight(ImageObserver observer) {
        if (impl != null) {
            return subHeight > 0 ? subHeight : impl.getHeight(observer);
        }
        return -1;
    }

    public ImageProducer getSource() {
        if (impl != null) {
            return impl.getSource();
        }
        return null;
    }

    public Graphics getGraphics() {
        return createGraphics();
    }

    public Object getProperty(String name, ImageObserver observer) {
        if (impl != null) {
            return impl.getProperty(name, observer);
        }
        return null;
    }

    /**
     * Does nothing; pixel data stays with impl.
     */
    public void flush() {
    }

    public String toString() {
        StringBuffer result = new StringBuffer();

        result.append(getClass().getName());
        result.append(" [ImageProducer: ");
        result.append(getSource());
        result.append(", Type: ");
        result.append(getType());
        result.append(", ColroModel: ");
        result.append(getColorModel());
        result.append(']');

        return result.toString();
    }
}
