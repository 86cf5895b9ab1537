package java.awt;

import com.ibm.oti.pbpui.awt.ImageFactory;

import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * A picture whose pixels come from an image producer.
 */
public abstract class Image {
    /** Returned by getProperty for a property the image does not define. */
    public static final Object UndefinedProperty = new Object();

    /** Scaling hints for getScaledInstance. */
    public static final int SCALE_DEFAULT = 1;
    public static final int SCALE_FAST = 2;
    public static final int SCALE_SMOOTH = 4;
    public static final int SCALE_REPLICATE = 8;
    public static final int SCALE_AREA_AVERAGING = 16;

    /** Returns the width, or -1 when not yet known; the observer is told later. */
    public abstract int getWidth(ImageObserver observer);

    /** Returns the height, or -1 when not yet known; the observer is told later. */
    public abstract int getHeight(ImageObserver observer);

    public abstract ImageProducer getSource();

    /** Returns a context for drawing into this image; only offscreen images allow it. */
    public abstract Graphics getGraphics();

    public abstract Object getProperty(String name, ImageObserver observer);

    /**
     * Returns a scaled copy, made natively with the SCALE_* hints. A size of zero or less keeps
     * the aspect ratio; both give the source size.
     */
    public Image getScaledInstance(int width, int height, int hints) {
        return ImageFactory.createScaledImageImpl(ImageFactory.getImageImpl(this), width, height, hints);
    }

    /** Releases the resources held for the pixels. */
    public abstract void flush();
}
