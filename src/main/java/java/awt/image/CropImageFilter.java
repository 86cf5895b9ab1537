/*
 * Passes on only the part of each pixel block that lies inside a fixed crop rectangle, shifted so
 * the crop's corner becomes (0,0); it reports the crop size as the image dimensions and records
 * the rectangle under the croprect property.
 */
package java.awt.image;

import java.awt.Rectangle;
import java.util.Hashtable;

public class CropImageFilter extends ImageFilter {
    static final String PROPKEY_CROPRECT = "croprect";

    private Rectangle cropRect;

    public CropImageFilter(int x, int y, int width, int height) {
        cropRect = new Rectangle(x, y, width, height);
    }

    private void setPixelsImpl(int x, int y, int w, int h, ColorModel model, Object pixels, int off, int scansize) {

        Rectangle inRect = new Rectangle(x, y, w, h);
        Rectangle outRect = cropRect.intersection(inRect);

        // Blocks wholly outside the crop are dropped.
        if (!outRect.isEmpty()) {
            if (pixels instanceof byte[]) {
                // With crop (10,10,20,20), block (0,5,40,10), scansize 40 and off 0, the overlap
                // (10,10,20,5) goes out at (0,0) from offset 5*40+10 = 210.
                super.setPixels(outRect.x - cropRect.x, outRect.y - cropRect.y, outRect.width, outRect.height, model,
                        (byte[]) pixels, (outRect.y - y) * scansize + (outRect.x - x) + off, scansize);
            } else {
                super.setPixels(outRect.x - cropRect.x, outRect.y - cropRect.y, outRect.width, outRect.height, model,
                        (int[]) pixels, (outRect.y - y) * scansize + (outRect.x - x) + off, scansize);
            }
        }
    }

    public void setProperties(Hashtable props) {
        if (props == null)
            throw new NullPointerException("Property is null");
        props.put(PROPKEY_CROPRECT, cropRect);
        super.setProperties(props);
    }

    public void setDimensions(int w, int h) {
        // The incoming size is ignored, so consumers see only the crop size.
        super.setDimensions(cropRect.width, cropRect.height);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        setPixelsImpl(x, y, w, h, model, pixels, off, scansize);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        setPixelsImpl(x, y, w, h, model, pixels, off, scansize);
    }
}
