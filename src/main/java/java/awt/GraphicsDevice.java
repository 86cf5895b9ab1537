package java.awt;

/**
 * A screen or other drawing surface.
 */
public abstract class GraphicsDevice {
    /** Device type of a screen. */
    public static final int TYPE_RASTER_SCREEN = 0;

    protected GraphicsDevice() {
    }

    public abstract int getType();

    public abstract String getIDstring();

    public abstract GraphicsConfiguration[] getConfigurations();

    public abstract GraphicsConfiguration getDefaultConfiguration();
}
