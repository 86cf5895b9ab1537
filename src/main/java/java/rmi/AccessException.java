package java.rmi;

/**
 * Thrown when an Xlet is not allowed to perform a registry operation.
 */
public class AccessException extends RemoteException {

    /**
     * Constructs a new {@code AccessException} with the specified message.
     */
    public AccessException(String s) {
        super(s);
    }
}
