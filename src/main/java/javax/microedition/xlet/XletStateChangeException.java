package javax.microedition.xlet;

/**
 * Thrown by an Xlet that cannot or will not make the requested state change.
 */
public class XletStateChangeException extends Exception {
    public XletStateChangeException() {
    }

    public XletStateChangeException(String reason) {
        super(reason);
    }
}
