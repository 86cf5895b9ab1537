package java.awt;

/**
 * A drawing context that also has a composite rule and a device configuration.
 */
public abstract class Graphics2D extends Graphics {

    protected Graphics2D() {
    }

    public abstract GraphicsConfiguration getDeviceConfiguration();

    public abstract void setComposite(Composite comp);

    public abstract Composite getComposite();
}
