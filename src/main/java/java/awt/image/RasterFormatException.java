package java.awt.image;

/**
 * Thrown when a raster or subimage request does not fit the image.
 */
public class RasterFormatException extends RuntimeException {
    static final long serialVersionUID = 96598996116164315L;

    public RasterFormatException(String s) {
        super(s);
    }
}
