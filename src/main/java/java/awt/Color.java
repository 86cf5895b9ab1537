package java.awt;

import java.io.Serializable;

/**
 * An sRGB colour with alpha, kept as one packed 0xAARRGGBB value.
 */
public class Color implements Serializable {
    static final long serialVersionUID = 118526816881161077L;

    /** Opaque white. */
    public static final Color white = new Color(255, 255, 255);

    /** Opaque black. */
    public static final Color black = new Color(0, 0, 0);

    /** Scale applied by brighter and darker. */
    private static final double FACTOR = 0.7;

    /** The packed ARGB value. */
    private int value;

    /** Opaque colour from components in 0..255. */
    public Color(int r, int g, int b) {
        this(r, g, b, 255);
    }

    /** Colour from components in 0..255; any other value is rejected. */
    public Color(int r, int g, int b, int a) {
        if (((r | g | b | a) & ~0xFF) != 0) {
            throw new IllegalArgumentException("Color parameter outside of expected range");
        }
        value = (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Opaque colour from 0xRRGGBB; bits 24-31 are ignored. */
    public Color(int rgb) {
        this(rgb, false);
    }

    /** Alpha is taken from bits 24-31 only when hasalpha, otherwise the colour is opaque. */
    public Color(int rgba, boolean hasalpha) {
        value = hasalpha ? rgba : 0xFF000000 | rgba;
    }

    /** Components in 0.0..1.0, each mapped to the nearest of 0..255. */
    public Color(float r, float g, float b, float a) {
        this((int) (r * 255 + 0.5), (int) (g * 255 + 0.5), (int) (b * 255 + 0.5), (int) (a * 255 + 0.5));
    }

    public int getRed() {
        return (value >> 16) & 0xFF;
    }

    public int getGreen() {
        return (value >> 8) & 0xFF;
    }

    public int getBlue() {
        return value & 0xFF;
    }

    public int getAlpha() {
        return value >>> 24;
    }

    /** Returns the packed 0xAARRGGBB value. */
    public int getRGB() {
        return value;
    }

    /**
     * Divides each component by FACTOR, keeping alpha. Components below 1/(1-FACTOR) are first
     * raised to it, so black and dark colours still get lighter.
     */
    public Color brighter() {
        int r = getRed();
        int g = getGreen();
        int b = getBlue();
        int min = (int) (1.0 / (1.0 - FACTOR));
        if (r == 0 && g == 0 && b == 0) {
            return new Color(min, min, min, getAlpha());
        }
        if (r > 0 && r < min) r = min;
        if (g > 0 && g < min) g = min;
        if (b > 0 && b < min) b = min;
        return new Color(Math.min((int) (r / FACTOR), 255), Math.min((int) (g / FACTOR), 255),
                Math.min((int) (b / FACTOR), 255), getAlpha());
    }

    /** Multiplies each component by FACTOR, keeping alpha. */
    public Color darker() {
        return new Color((int) (getRed() * FACTOR), (int) (getGreen() * FACTOR), (int) (getBlue() * FACTOR),
                getAlpha());
    }

    public boolean equals(Object obj) {
        return obj instanceof Color && ((Color) obj).getRGB() == getRGB();
    }

    public int hashCode() {
        return value;
    }
}
