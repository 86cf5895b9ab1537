package java.awt;

import com.ibm.oti.pbpui.awt.ImageFactory;
import com.ibm.oti.pbpui.awt.impl.ImageImpl;

import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.ReplicateScaleFilter;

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
     * the aspect ratio; both give the source size. The size of an image still loading is not
     * known yet, so its copy is scaled by a filter once the source gives its size.
     */
    public Image getScaledInstance(int width, int height, int hints) {
        ImageImpl impl = ImageFactory.getImageImpl(this);
        if (impl == null || impl.isCompletePrepareImage()) {
            return ImageFactory.createScaledImageImpl(impl, width, height, hints);
        }
        return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(getSource(),
                new ReplicateScaleFilter(width > 0 ? width : -1, height > 0 ? height : -1)));
    }

    /** Releases the resources held for the pixels. */
    public abstract void flush();
}
