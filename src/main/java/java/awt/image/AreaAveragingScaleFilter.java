/*
 * Scales an image by area averaging when pixels arrive top-down in complete scanlines, and
 * otherwise passes blocks to the replicating parent filter. Source and destination pixels are
 * measured in shared integer units, a source pixel spanning destWidth by destHeight and a
 * destination pixel srcWidth by srcHeight, and each overlap adds the premultiplied colour,
 * weighted by its area, to pcal. When a destination row's weight is used up, makeRowPixels
 * averages pcal and the row goes to the consumer; oy_prev and dycal_prev carry progress between
 * calls.
 */
package java.awt.image;

public class AreaAveragingScaleFilter extends ReplicateScaleFilter {
    /**
     * One accumulator per destination column, summing the current destination row's contributions
     * until that row is emitted.
     */
    private FloatPixel[] pcal;
    /**
     * Saved at the end of each area-averaging call so a later call with y above 0 continues the
     * same destination row; a call with y equal to 0 restarts both.
     */
    private int oy_prev;
    private int dycal_prev;

    /**
     * Starts false, so without a setHints call the area-averaging path runs.
     */
    private boolean delegation = false;

    public AreaAveragingScaleFilter(int width, int height) {
        super(width, height);
    }

    private void setPixelsImpl(int x, int y, int w, int h, ColorModel cm, Object pixels, int off, int scansize) {
        FloatPixel pix = new FloatPixel();
        int oy;
        int syc;
        int dycal;
        boolean pixelsIsByteArray;
        byte[] b = null;
        int[] i = null;

        // Allocated once, on the first block, so destWidth must be settled before pixels arrive.
        if (pcal == null) {
            pcal = new FloatPixel[destWidth];
            for (int j = 0; j < destWidth; j++)
                pcal[j] = new FloatPixel();
        }

        pixelsIsByteArray = (pixels instanceof byte[]);
        if (pixelsIsByteArray) {
            b = (byte[]) pixels;
        } else {
            i = (int[]) pixels;
        }

        syc = y;

        int dy = destHeight;

        if (y == 0) {
            oy = 0;
            dycal = 0;
        } else {
            oy = oy_prev;
            dycal = dycal_prev;
        }

        while (syc < y + h) {
            if (dycal == 0) {
                dycal = srcHeight;
                for (int k = 0; k < destWidth; k++) {
                    pcal[k].clear();
                }
            }

            // dy is what is left of the source row's destHeight units and dycal what is left of
            // the destination row's srcHeight units; dh is their overlap.
            int dh = dy < dycal ? dy : dycal;

            // put pixel together
            int sxc = 0;
            int dxc = 0;
            int dxcal = 0;

            int dx = srcWidth;

            pix.clear();
            // The same scheme runs across the row: with srcWidth 3 and destWidth 2, each source
            // pixel is 2 units and each destination pixel 3, so source pixel 1 gives 1 unit to
            // column 0 and 1 unit to column 1.
            while (sxc < w) {
                if (dxcal == 0) {
                    dxcal = destWidth;
                    if (pixelsIsByteArray) {
                        pix.setByRGB(cm.getRGB(b[off + sxc] & 0xff));
                    } else {
                        pix.setByRGB(cm.getRGB(i[off + sxc]));
                    }
                }

                int dw = dxcal < dx ? dxcal : dx;
                pcal[dxc].addFloatPixel(pix, (float) dw * dh);

                dxcal -= dw;
                if (dxcal == 0) {
                    sxc++;
                }
                dx -= dw;
                if (dx == 0) {
                    dxc++;
                    dx = srcWidth;
                }
            }

            dycal -= dh;
            dy -= dh;
            if (dycal == 0) {
                int[] row_pixels = makeRowPixels();
                consumer.setPixels(0, oy++, destWidth, 1, ColorModel.getRGBdefault(), row_pixels, 0, destWidth);
                // When a whole destination row fits inside one source row, identical rows repeat:
                // with srcHeight 2 and destHeight 5, the first source row emits two rows and
                // leaves dy 1 to blend into row three.
                if (dh == srcHeight) {
                    while (dy >= dh) {
                        consumer.setPixels(0, oy++, destWidth, 1, ColorModel.getRGBdefault(), row_pixels, 0, destWidth);
                        dy -= dh;
                    }
                }
            }

            if (dy == 0) {
                dy = destHeight;
                off += scansize;
                syc++;
            }
        }
        // oy_prev holds the next destination row index, not a height.
        oy_prev = oy;
        dycal_prev = dycal;
    }

    private int[] makeRowPixels() {
        // Total weight added to one destination pixel: its srcWidth by srcHeight units.
        float scale = (float) srcWidth * srcHeight;
        int[] row_pixels = new int[destWidth];
        for (int i = 0; i < destWidth; i++) {
            row_pixels[i] = pcal[i].calculatePixel(scale);
        }
        return row_pixels;
    }

    public void setHints(int hints) {
        super.setHints(hints);

        if ((hints & TOPDOWNLEFTRIGHT) != 0 && (hints & COMPLETESCANLINES) != 0) {
            // pixels arrive top-down in complete scanlines
            delegation = false;
        } else {
            delegation = true;
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel cm, byte[] pixels, int off, int scansize) {
        if (delegation) {
            super.setPixels(x, y, w, h, cm, pixels, off, scansize);
        } else {
            setPixelsImpl(x, y, w, h, cm, pixels, off, scansize);
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel cm, int[] pixels, int off, int scansize) {
        if (delegation) {
            super.setPixels(x, y, w, h, cm, pixels, off, scansize);
        } else {
            setPixelsImpl(x, y, w, h, cm, pixels, off, scansize);
        }
    }

    class FloatPixel {
        float a;
        float r;
        float g;
        float b;

        void setByRGB(int p) {
            a = (p >> 24) & 0xff;
            r = (p >> 16) & 0xff;
            g = (p >> 8) & 0xff;
            b = p & 0xff;
            // Colour is premultiplied by alpha so transparent pixels add little colour; for
            // example, alpha 128 scales red 200 to about 100.
            if (a != 255) {
                float scale = a / 255;
                r *= scale;
                g *= scale;
                b *= scale;
            }
        }

        void addFloatPixel(FloatPixel pix, float scale) {
            a += pix.a * scale;
            r += pix.r * scale;
            g += pix.g * scale;
            b += pix.b * scale;
        }

        int calculatePixel(float scale) {
            int fna;
            int fnr;
            int fng;
            int fnb;
            float nscale;
            fna = calculatePixelElement(a, scale);
            // For partly transparent results, dividing by the summed alpha over 255 undoes the
            // premultiplication; opaque or fully transparent results divide by the total weight.
            if (fna > 0 && fna < 255) {
                nscale = a / 255;
            } else {
                nscale = scale;
            }
            fnr = calculatePixelElement(r, nscale);
            fng = calculatePixelElement(g, nscale);
            fnb = calculatePixelElement(b, nscale);
            return (fna << 24) | (fnr << 16) | (fng << 8) | fnb;
        }

        void clear() {
            a = 0;
            r = 0;
            g = 0;
            b = 0;
        }

        private int calculatePixelElement(float e, float scale) {
            int ret = Math.round(e / scale);
            if (ret < 0)
                return 0;
            if (ret > 255)
                return 255;
            return ret;
        }
    }
}
