/*
 * Base for colour models: holds pixel size, per-component bit counts, colour space, alpha flags,
 * transparency and transfer type, validates them on construction, and composes an ARGB int from
 * the subclass's component getters. getRGBdefault supplies one shared 32-bit ARGB
 * DirectColorModel, and equals and hashCode compare only sizes and flags.
 */
package java.awt.image;

import java.awt.Transparency;
import java.awt.color.ColorSpace;

public abstract class ColorModel implements Transparency {

    protected int pixel_bits;

    int[] bits;

    ColorSpace cspace;

    boolean hasAlpha;

    boolean isAlphaPremultiplied;

    int transparency;

    int transferType;

    private static ColorModel defaultColorModel = null;

    public ColorModel(int bits) {
        // The delegated call stores transfer type 32, which the lines below replace according to
        // pixel size: 24 bits gives 3 (int), 12 gives 1 (ushort), 8 gives 0 (byte), and 40 stays
        // 32.
        this(bits, null, ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false, Transparency.TRANSLUCENT, 32);

        // transfer type codes: 0 byte, 1 ushort, 3 int, 32 undefined
        if (bits > 32) {
            this.transferType = 32;
        } else if (bits > 16) {
            this.transferType = 3;
        } else if (bits > 8) {
            this.transferType = 1;
        } else {
            this.transferType = 0;
        }
    }

    protected ColorModel(int bits, int bitArray[], ColorSpace cspace, boolean hasAlpha, boolean isAlphaPre,
            int transparency, int transferType) {

        if (bits <= 0) {
            throw new IllegalArgumentException("invalid pixel_bits");
        }
        // A null colour space is replaced by sRGB before the bit array is checked against it.
        if (cspace == null) {
            cspace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        }
        if (bitArray != null) {
            // Needs one entry per colour component plus one for alpha; with sRGB's three
            // components and alpha, that is at least four.
            if (bitArray.length < cspace.getNumComponents() + (hasAlpha ? 1 : 0)) {
                throw new IllegalArgumentException("invalid bits");
            }
        }
        if (transparency != OPAQUE && transparency != BITMASK && transparency != TRANSLUCENT) {
            throw new IllegalArgumentException("invalid transparency");
        }

        this.pixel_bits = bits;
        this.bits = bitArray;
        this.cspace = cspace;
        this.hasAlpha = hasAlpha;
        this.isAlphaPremultiplied = isAlphaPre;
        this.transparency = transparency;
        this.transferType = transferType;
    }

    public final boolean hasAlpha() {
        return hasAlpha;
    }

    public final boolean isAlphaPremultiplied() {
        return isAlphaPremultiplied;
    }

    public final int getTransferType() {
        return transferType;
    }

    public int getPixelSize() {
        return pixel_bits;
    }

    public static ColorModel getRGBdefault() {
        if (defaultColorModel == null) {
            // Built on the first call and reused afterwards: 32-bit pixels with alpha in the top
            // byte, then red, green and blue.
            defaultColorModel = new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000);
        }
        return defaultColorModel;
    }

    public abstract int getRed(int inData);

    public abstract int getGreen(int inData);

    public abstract int getBlue(int inData);

    public abstract int getAlpha(int inData);

    public int getComponentSize(int componentIdx) {
        // Reads bits directly, so it needs a non-null bit array and an index below its length.
        return bits[componentIdx];
    }

    public int[] getComponentSize() {
        // Returns the stored array itself, or null when none was given.
        return bits;
    }

    public int getNumComponents() {
        return getNumColorComponents() + (hasAlpha() ? 1 : 0);
    }

    public int getNumColorComponents() {
        return getColorSpace().getNumComponents();
    }

    public int getRGB(int inData) {
        // Packs each component into one byte of the result; alpha 255, red 16, green 32 and blue
        // 48 give 0xFF102030.
        return (getAlpha(inData) << 24) | (getRed(inData) << 16) | (getGreen(inData) << 8) | getBlue(inData);
    }

    public final ColorSpace getColorSpace() {
        return cspace != null ? cspace : ColorSpace.getInstance(ColorSpace.CS_sRGB);
    }

    public int getTransparency() {
        return transparency;
    }

    public boolean equals(Object obj) {
        if (obj instanceof ColorModel) {
            ColorModel cm = (ColorModel) obj;
            // Colour space and component masks are not compared, so models that differ only there
            // count as equal.
            return cm.getPixelSize() == getPixelSize() && cm.getNumComponents() == getNumComponents()
                    && cm.hasAlpha() == hasAlpha() && cm.isAlphaPremultiplied() == isAlphaPremultiplied()
                    && cm.getTransparency() == getTransparency() && cm.getTransferType() == getTransferType();
        }
        return false;
    }

    public int hashCode() {
        // XOR of two values that equals compares, so equal models share a hash; 32 bits and 4
        // components give 36.
        return getPixelSize() ^ getNumComponents();
    }

    public void finalize() {
        // After this, getColorSpace falls back to sRGB.
        bits = null;
        cspace = null;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(getClass().getName());
        result.append(": [pixel_bits=");
        result.append(getPixelSize());
        result.append(", numcomponents=");
        result.append(getNumComponents());
        result.append(", hasAlpha=");
        result.append(hasAlpha());
        result.append(", isAlphaPremultiplied=");
        result.append(isAlphaPremultiplied());
        result.append(", transparency=");
        result.append(getTransparency());
        result.append(", transferType=");
        result.append(getTransferType());
        result.append(", colorspace=");
        result.append(getColorSpace());
        result.append(']');

        return result.toString();
    }
}
