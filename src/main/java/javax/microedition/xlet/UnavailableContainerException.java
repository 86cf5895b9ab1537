package javax.microedition.xlet;

/**
 * Thrown when an Xlet's context cannot supply a Container.
 */
public class UnavailableContainerException extends Exception {
}
