package javax.microedition.xlet;

import java.awt.Container;

/**
 * The XletContext interface maintains the context for an Xlet. The Xlet has
 * methods to call back upon this context to request services or notify
 * conditions.
 *
 */
public interface XletContext {

    /**
     * String key used to retrieve an optional Xlet specific parameter object.
     */
    public static final String ARGS = "javax.microedition.xlet.args"; //$NON-NLS-1$

    /**
     * Retrieves the named object.
     *
     * @param name The name of the property to retrieve.
     */
    public Object getXletProperty(String name);

    /**
     * This notifies to the context that Xlet is in the Paused state and the
     * Xlet's user session has terminated.
     *
     */
    public void notifyPaused();

    /**
     * This requests the context to resume the user session.
     *
     */
    public void resumeRequest();

    /**
     * This notifies to the context that Xlet is in the Destroyed state and will
     * never execute again.
     *
     */
    public void notifyDestroyed();

    /**
     * This operation requests a Container from the Xlet context. The purpose of
     * the Container is to implement the UI Requirement for the Personal Basis
     * Profile Xlet.
     *
     */
    public Container getContainer() throws UnavailableContainerException;

    /**
     * This returns the Class Loader of the context that the Xlet has been
     * Loaded in. The Xlet and all its underlying activities and its objects run
     * in the scope of that Class Loader.
     */
    public ClassLoader getClassLoader();
}
