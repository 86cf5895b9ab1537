package java.awt.image;

/**
 * Delivers the pixels of an image to its consumers.
 */
public interface ImageProducer {
    void addConsumer(ImageConsumer ic);

    boolean isConsumer(ImageConsumer ic);

    void removeConsumer(ImageConsumer ic);

    /** Registers ic and starts delivering the image to it. */
    void startProduction(ImageConsumer ic);

    /** Asks for the pixels again, top-down and in whole scanlines. */
    void requestTopDownLeftRightResend(ImageConsumer ic);
}
