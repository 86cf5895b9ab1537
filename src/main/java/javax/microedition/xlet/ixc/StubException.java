package javax.microedition.xlet.ixc;

import java.rmi.RemoteException;

/**
 * Thrown when a stub for a remote object cannot be created or read.
 */
public class StubException extends RemoteException {

    /**
     * Constructs a new {@code StubException} with the specified message.
     */
    public StubException(String s) {
        super(s);
    }

    /**
     * Constructs a new {@code StubException} with a message and the cause, kept in
     * {@code detail}.
     */
    public StubException(String s, Exception ex) {
        super(s, ex);
    }
}
