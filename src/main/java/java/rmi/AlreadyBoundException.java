package java.rmi;

/**
 * Thrown when binding a name that is already bound in the registry.
 */
public class AlreadyBoundException extends Exception {

    /**
     * Constructs a new {@code AlreadyBoundException} with the specified message.
     */
    public AlreadyBoundException(String s) {
        super(s);
    }
}
