package java.awt;

/**
 * Transparency modes of a colour model.
 */
public interface Transparency {
    /** Every pixel is opaque. */
    int OPAQUE = 1;

    /** Every pixel is either opaque or fully transparent. */
    int BITMASK = 2;

    /** Pixels may have any alpha. */
    int TRANSLUCENT = 3;

    int getTransparency();
}
