package java.rmi;

/**
 * Marks an interface whose methods may be invoked from another Xlet.
 */
public interface Remote {
}
