/*
 * Abstract entry point to the screen devices, font family names and offscreen image graphics; the
 * single instance is a GraphicsEnvironmentImpl made by the static getter, and callers use the
 * abstract methods on it.
 */
package java.awt;

import com.ibm.oti.pbpui.awt.impl.GraphicsEnvironmentImpl;

import java.awt.image.BufferedImage;
import java.util.Locale;

/**
 * The screen devices and fonts of the platform.
 */
public abstract class GraphicsEnvironment {
    private static GraphicsEnvironment localEnv;

    protected GraphicsEnvironment() {
    }

    /** Returns the one environment, created on first use. */
    public static synchronized GraphicsEnvironment getLocalGraphicsEnvironment() {
        // Because the method is synchronized, two threads calling it first cannot each create an
        // instance.
        if (localEnv == null) {
            localEnv = new GraphicsEnvironmentImpl();
        }
        return localEnv;
    }

    public abstract GraphicsDevice[] getScreenDevices();

    public abstract GraphicsDevice getDefaultScreenDevice();

    public abstract Graphics2D createGraphics(BufferedImage img);

    public abstract String[] getAvailableFontFamilyNames();

    public abstract String[] getAvailableFontFamilyNames(Locale l);
}
