package java.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Property bound event support for Beans.
 *
 * @see PropertyChangeListener
 */
public class PropertyChangeSupport implements Serializable {

    static final long serialVersionUID = 6401253773779951803L;

    /**
     * Transient because writeObject writes the listeners itself and readObject rebuilds them.
     */
    private transient Vector listeners;

    private Object source;

    private Hashtable children;

    private int propertyChangeSupportSerializedDataVersion;

    /**
     * Create a new property bound event support.
     *
     */
    public PropertyChangeSupport(Object sourceBean) {
        // Every event carries the source, so a null source is rejected up front.
        if (sourceBean == null) {
            throw new NullPointerException("source is null"); //$NON-NLS-1$
        }
        this.source = sourceBean;
        this.listeners = new Vector<PropertyChangeListener>();
        children = new Hashtable<String,Vector<PropertyChangeListener>>();
    }

    /**
     * adds a PropertyChangeListener to the Bean.
     *
     * @param listener PropertyChangeListener to be added.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    /**
     * removes a PropertyChangeListener from the Bean.
     *
     * @param listener PropertyChangeListener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Called to notify the listeners of a property update.
     *
     * @param property The property name.
     * @param oldValue The old property value.
     * @param newValue The new property value.
     */
    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        // Equal non-null values fire nothing. If either value is null the event always fires, even
        // when both are null.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(source, property, oldValue, newValue);
        // The lock is held while listeners run, so other threads' add and remove calls wait until
        // dispatch ends.
        synchronized (listeners) {
            for (Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();) {
                PropertyChangeListener l = (PropertyChangeListener) enumeration.nextElement();
                l.propertyChange(event);
            }
        }
        // Per-property listeners in children are reached only for a non-null name, and only after
        // the general listeners.
        if (property != null) {
            Vector childList = (Vector) children.get(property);
            if (childList != null) {
                synchronized (childList) {
                    for (Enumeration enumeration = childList.elements(); enumeration.hasMoreElements();) {
                        PropertyChangeListener l = (PropertyChangeListener) enumeration.nextElement();
                        l.propertyChange(event);
                    }
                }
            }
        }
    }

    /**
     * Reads Object in from an input stream.
     *
     * @param inStream  ObjectInputStream to read an Object from.
     *
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream inStream) throws ClassNotFoundException, IOException {
        // Restores source and children. Listeners then come from the null-terminated list that
        // writeObject appends.
        inStream.defaultReadObject();
        if (listeners != null) {
            synchronized (listeners) {
                listeners.removeAllElements();
            }
        }
        this.listeners = new Vector<PropertyChangeListener>();
        if (children == null) {
            children = new Hashtable<String, Vector<PropertyChangeListener>>();
        }
        Object listener = null;

        // Reads up to the null marker. Objects that are not listeners are skipped.
        while ((listener = inStream.readObject()) != null) {
            if (listener instanceof PropertyChangeListener) {
                addPropertyChangeListener((PropertyChangeListener) listener);
            }
        }
    }

    /**
     * Writes Object out to the output stream.
     *
     * @param outStream OutputStream to be written to.
     *
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream outStream) throws IOException {
        outStream.defaultWriteObject();

        // Listeners that are not Serializable are left out, so they are gone after a round trip.
        for (Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();) {
            Object listener = enumeration.nextElement();
            if (listener instanceof Serializable) {
                outStream.writeObject(listener);
            }
        }
        // Null marks the end of the list for readObject.
        outStream.writeObject(null);
    }
}
