package java.beans;

/**
 * A PropertyVetoException is thrown when a
 * <code>vetoableChange()</code> fails.
 *
 */
public class PropertyVetoException extends Exception {

    static final long serialVersionUID = 129596057694162164L;

    /**
     * Stored as given with no null check, so getPropertyChangeEvent may return null.
     */
    private PropertyChangeEvent evt;

    /**
     * Create a new <code>PropertyVetoException</code>.
     *
     * @param mess String displayed upon Exception being thrown.
     * @param evt The vetoed <code>PropertyChangeEvent</code>.
     */
    public PropertyVetoException(String mess, PropertyChangeEvent evt) {
        super(mess);
        this.evt = evt;
    }

    /**
     * Returns the vetoed <code>PropertyChangeEvent</code>.
     *
     * @return The vetoed <code>PropertyChangeEvent</code>.
     */
    public PropertyChangeEvent getPropertyChangeEvent() {
        return evt;
    }
}
