package java.rmi;

/**
 * Wraps a checked exception thrown by a remote method that the method does not declare.
 */
public class UnexpectedException extends RemoteException {

    /**
     * Constructs a new {@code UnexpectedException} with a message and the server's exception,
     * kept in {@code detail}.
     */
    public UnexpectedException(String s, Exception ex) {
        super(s, ex);
    }
}
