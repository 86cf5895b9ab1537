package java.beans;

import java.util.EventListener;

/**
 * Notified when a bound property changes.
 */
public interface PropertyChangeListener extends EventListener {

    /**
     * Called after a bound property has changed.
     */
    public void propertyChange(PropertyChangeEvent evt);
}
