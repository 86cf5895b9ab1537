package java.rmi;

/**
 * Thrown when looking up or unbinding a name that is not bound in the registry.
 */
public class NotBoundException extends Exception {

    /**
     * Constructs a new {@code NotBoundException} with the specified message.
     */
    public NotBoundException(String s) {
        super(s);
    }
}
