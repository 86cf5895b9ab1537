package java.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a utility class that can be used by beans that support constrained
 * properties.
 * <p>
 * You can use an instance of this class as a member field of your bean and delegate
 * various work to it.
 * </p>
 *
 * @see VetoableChangeListener
 */
public class VetoableChangeSupport implements Serializable {

    static final long serialVersionUID = -5090210921595982017L;

    /**
     * Transient because writeObject writes the listeners itself and readObject rebuilds them.
     */
    private transient Vector listeners;

    private Object source;

    private Hashtable children;

    private int vetoableChangeSupportSerializedDataVersion;

    /**
     * Create a new VetoableChangeSupport instance.
     *
     */
    public VetoableChangeSupport(Object sourceBean) {
        // Every event carries the source, so a null source is rejected up front.
        if (sourceBean == null) {
            throw new NullPointerException("souceBean is null"); //$NON-NLS-1$
        }
        this.source = sourceBean;
        this.listeners = new Vector<VetoableChangeListener>();
        children = new Hashtable<String,Vector<VetoableChangeListener>>();
    }

    /**
     * Takes exactly one element per call, which is what moves the caller's loop forward. With
     * propagate false a veto is swallowed, so the remaining listeners still run.
     */
    private void vetoCallback(PropertyChangeEvent evt, Enumeration list, boolean propagate)
            throws PropertyVetoException {
        try {
            VetoableChangeListener l = (VetoableChangeListener) list.nextElement();
            l.vetoableChange(evt);
        } catch (PropertyVetoException e) {
            if (propagate) {
                throw e;
            }
        }
    }

    /**
     * General listeners run first, then those for the named property. With propagate true the
     * first veto ends dispatch and later listeners are not called.
     */
    private void fireVetoableChangeImpl( PropertyChangeEvent evt, boolean propagate)
            throws PropertyVetoException {
        synchronized(listeners) {
            Enumeration list = listeners.elements();
            while (list.hasMoreElements()) {
                this.vetoCallback(evt, list, propagate);
            }
        }
        String property = evt.getPropertyName();
        if (property != null) {
            Vector childList = (Vector) children.get(property);
            if (childList != null) {
                synchronized (childList) {
                    for (Enumeration list = childList.elements(); list.hasMoreElements();) {
                        this.vetoCallback(evt, list, propagate);
                    }
                }
            }
        }
    }

    /**
     * Adds a VetoableChangeListener to the VetoableChangeSupport instance.
     *
     * @param listener VetoableChangeListener to be added.
     */
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    /**
     * Removes a VetoableChangeListener from the VetoableChangeSupport instance.
     *
     * @param listener VetoableChangeListener to be removed.
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Called to notify the listeners of a property veto.
     *
     * @param property The property name.
     * @param oldValue The old property value.
     * @param newValue The new property value.
     *
     * @throws PropertyVetoException
     */
    public void fireVetoableChange(String property, Object oldValue, Object newValue)
            throws PropertyVetoException {
        // Equal non-null values skip the veto round. A null on either side always goes through.
        if (oldValue != null && newValue != null && oldValue.equals(newValue)) {
            return;
        }
        // On a veto the change is sent again with old and new swapped, so listeners that accepted
        // it can revert. This second pass goes to every listener, and vetoes during it are
        // ignored. The original exception is then rethrown.
        try {
            this.fireVetoableChangeImpl(new PropertyChangeEvent(source, property, oldValue, newValue), true);
        } catch (PropertyVetoException e) {
            this.fireVetoableChangeImpl(new PropertyChangeEvent(source, property, newValue, oldValue), false);
            throw (e);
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
        this.listeners = new Vector<VetoableChangeListener>();
        if (children == null) {
            children = new Hashtable<String, Vector<VetoableChangeListener>>();
        }
        Object listener = null;

        // Reads up to the null marker. Objects that are not listeners are skipped.
        while ((listener = inStream.readObject()) != null) {
            if (listener instanceof VetoableChangeListener) {
                this.addVetoableChangeListener((VetoableChangeListener) listener);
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
