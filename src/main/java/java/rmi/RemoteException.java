package java.rmi;

import com.ibm.oti.awt.MessageStrings;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception, made available to the client when executing a remote method
 * invocation.
 */
public class RemoteException extends IOException {

    private static final long serialVersionUID = -5148567311918794206L;

    /**
     * The Exception associated with the server.
     */
    public Throwable detail;

    /**
     * Constructs a new {@code RemoteException}.
     */
    public RemoteException() {
        super();
    }

    /**
     * Constructs a new {@code RemoteException} with the specified message.
     *
     * @param inString
     *            the specified message
     */
    public RemoteException(String inString) {
        super(inString);
    }

    /**
     * Constructs a new RemoteException on the basis of the given nested Throwable
     * caught on the callee side.
     *
     * @param inString
     *            the specified message
     * @param inCause
     *            the nested Throwable
     */
    public RemoteException(String inString, Throwable inCause) {
        // The cause is kept only in detail and is not passed to the superclass constructor.
        super(inString);
        detail = inCause;
    }

    /**
     * Returns the error message string of this remote exception.
     *
     * @return the error message string
     */
    @Override
    public String getMessage() {
        // A detail with no message is ignored. With no own message, the detail's message is used.
        // Otherwise the result joins both, e.g. "call failed::java.io.IOException: timeout", using
        // the detail's toString.
        if ((detail != null) && (detail.getMessage() != null)) {
            if (super.getMessage() == null) {
                return detail.getMessage();
            } else {
                return super.getMessage() + "::" + detail; //$NON-NLS-1$
            }
        }
        return super.getMessage();
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    @Override
    public void printStackTrace(PrintStream printStream) {
        // The detail's trace follows this one, after a localized separator line.
        super.printStackTrace( printStream );
        if (detail != null) {
            printStream.println( MessageStrings.getString("BBAWTNestedExceptionMsg") ); //$NON-NLS-1$
            detail.printStackTrace( printStream );
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace()
     */
    @Override
    public void printStackTrace() {
        // Routed through the PrintStream overload so the detail's trace is included.
        printStackTrace( System.err );
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    @Override
    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace( writer );
        if (detail != null) {
            writer.println( MessageStrings.getString("BBAWTNestedExceptionMsg") ); //$NON-NLS-1$
            detail.printStackTrace( writer );
        }
    }
}
