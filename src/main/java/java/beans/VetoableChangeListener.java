package java.beans;

import java.util.EventListener;

/**
 * Notified before a constrained property changes, and may veto the change.
 */
public interface VetoableChangeListener extends EventListener {

    /**
     * Called before a constrained property changes.
     *
     * @throws PropertyVetoException to veto the change.
     */
    public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException;
}
