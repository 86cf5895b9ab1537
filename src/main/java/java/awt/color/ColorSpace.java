package java.awt.color;

import java.io.Serializable;

/**
 * Identifies the colour space of colour components. Only sRGB is available.
 */
public abstract class ColorSpace implements Serializable {
    static final long serialVersionUID = -409452704308689724L;

    /** Type of the RGB colour spaces. */
    public static final int TYPE_RGB = 5;

    /** Id of the standard sRGB space. */
    public static final int CS_sRGB = 1000;

    private static final ColorSpace sRGB = new ColorSpace(TYPE_RGB, 3) {
    };

    private int type;

    private int numComponents;

    protected ColorSpace(int type, int numcomponents) {
        this.type = type;
        this.numComponents = numcomponents;
    }

    /** Returns the shared instance for colorspace; only CS_sRGB is known. */
    public static ColorSpace getInstance(int colorspace) {
        if (colorspace != CS_sRGB) {
            throw new IllegalArgumentException("Unknown color space");
        }
        return sRGB;
    }

    public int getType() {
        return type;
    }

    public int getNumComponents() {
        return numComponents;
    }
}
