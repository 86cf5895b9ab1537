package java.awt;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * One mode of a graphics device: its bounds and colour model.
 */
public abstract class GraphicsConfiguration {

    protected GraphicsConfiguration() {
    }

    public abstract GraphicsDevice getDevice();

    /** Returns an offscreen image of the given size suited to this configuration. */
    public abstract BufferedImage createCompatibleImage(int width, int height);

    public abstract ColorModel getColorModel();

    /** Returns the device area, in device coordinates. */
    public abstract Rectangle getBounds();
}
