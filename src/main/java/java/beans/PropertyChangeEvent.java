package java.beans;

import java.util.EventObject;

/**
 * Sent when a bound or constrained property changes. Either value may be null.
 */
public class PropertyChangeEvent extends EventObject {

    private String propertyName;

    private Object oldValue;

    private Object newValue;

    /**
     * Create a new <code>PropertyChangeEvent</code>. A null source is rejected by EventObject.
     *
     * @param source The bean that fired the event.
     * @param propertyName The property name, or null if unknown.
     * @param oldValue The old property value.
     * @param newValue The new property value.
     */
    public PropertyChangeEvent(Object source, String propertyName, Object oldValue,
            Object newValue) {
        super(source);
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the name of the changed property.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the old value of the property.
     */
    public Object getOldValue() {
        return oldValue;
    }

    /**
     * Returns the new value of the property.
     */
    public Object getNewValue() {
        return newValue;
    }
}
