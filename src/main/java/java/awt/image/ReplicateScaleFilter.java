package java.awt.image;

/**
 * Scales an image by copying, for each output pixel, the source pixel under its centre.
 */
public class ReplicateScaleFilter extends ImageFilter {
    protected int srcWidth;
    protected int srcHeight;
    protected int destWidth;
    protected int destHeight;

    /** A negative size keeps the aspect ratio; both negative keep the source size. */
    public ReplicateScaleFilter(int width, int height) {
        if (width == 0 || height == 0) {
            throw new IllegalArgumentException("Width (" + width + ") and height (" + height + ") must be non-zero");
        }
        destWidth = width;
        destHeight = height;
    }

    /** Resolves the output size from the source size and passes it on. */
    public void setDimensions(int w, int h) {
        srcWidth = w;
        srcHeight = h;
        if (destWidth < 0) {
            destWidth = destHeight < 0 ? w : w * destHeight / h;
        }
        if (destHeight < 0) {
            destHeight = h * destWidth / w;
        }
        super.setDimensions(destWidth, destHeight);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        replicate(x, y, w, h, model, pixels, off, scansize);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        replicate(x, y, w, h, model, pixels, off, scansize);
    }

    /**
     * Sends, one row at a time, the output pixels whose centres fall in the block. Output column
     * dx reads source column (2*dx+1)*srcWidth/(2*destWidth); with 4 source and 2 output columns
     * that is 1 and 3.
     */
    private void replicate(int x, int y, int w, int h, ColorModel model, Object pixels, int off, int scansize) {
        int dx1 = (2 * x * destWidth + srcWidth - 1) / (2 * srcWidth);
        int dx2 = (2 * (x + w) * destWidth + srcWidth - 1) / (2 * srcWidth);
        int dy1 = (2 * y * destHeight + srcHeight - 1) / (2 * srcHeight);
        int dy2 = (2 * (y + h) * destHeight + srcHeight - 1) / (2 * srcHeight);
        int n = dx2 - dx1;
        if (n <= 0) {
            return;
        }
        byte[] bsrc = pixels instanceof byte[] ? (byte[]) pixels : null;
        int[] isrc = bsrc == null ? (int[]) pixels : null;
        byte[] brow = bsrc != null ? new byte[n] : null;
        int[] irow = bsrc == null ? new int[n] : null;
        for (int dy = dy1; dy < dy2; dy++) {
            int line = off + ((2 * dy + 1) * srcHeight / (2 * destHeight) - y) * scansize - x;
            for (int dx = dx1; dx < dx2; dx++) {
                int p = line + (2 * dx + 1) * srcWidth / (2 * destWidth);
                if (bsrc != null) {
                    brow[dx - dx1] = bsrc[p];
                } else {
                    irow[dx - dx1] = isrc[p];
                }
            }
            if (bsrc != null) {
                super.setPixels(dx1, dy, n, 1, model, brow, 0, n);
            } else {
                super.setPixels(dx1, dy, n, 1, model, irow, 0, n);
            }
        }
    }
}
