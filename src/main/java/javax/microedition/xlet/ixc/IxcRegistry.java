package javax.microedition.xlet.ixc;

import com.ibm.oti.xlet.ixc.IxcRegistryImpl;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.registry.Registry;
import java.util.Hashtable;

import javax.microedition.xlet.XletContext;

/**
 * The registry is a registry of references to Java objects (stubs or
 * services). It is used by Xlets to publish a stub instance for remote use
 * and to obtain a stub reference of a remote object.
 *
 */
public abstract class IxcRegistry implements Registry {

    /**
     * Maps each context to its registry, matched by the context's equals and hashCode. Entries are
     * only added, so a registry lasts as long as this class.
     */
    private static Hashtable contextToRegistry = new Hashtable();

    /**
     * Constructs a IxcRegistry object.
     *
     */
    protected IxcRegistry() {
    }

    /**
     * Returns the IxcRegistry object for the Xlet represented by the given
     * context parameter. There is a single Registry instance for the JVM for
     * a given context. In other words, all Xlets invoking this method with the
     * same context object will receive the same Registry instance.
     *
     * @param context The XletContext object of the Xlet.
     *
     * @return IxcRegistry The single IxcRegistry instance for the Xlet associated
     * with the param.
     */
    public static synchronized IxcRegistry getRegistry(XletContext context) {
        // Checked first because Hashtable rejects null keys.
        if (context == null) {
            throw new NullPointerException("Context is null"); //$NON-NLS-1$
        }
        // The method is synchronized, so concurrent calls with the same context cannot create two
        // registries.
        IxcRegistry registry = (IxcRegistry) contextToRegistry
                .get(context);

        if (registry == null) {
            // The first call for a context creates an IxcRegistryImpl bound to it. Later calls
            // return that same instance.
            registry = new IxcRegistryImpl(context);
            contextToRegistry.put(context, registry);
        }
        return registry;
    }

    /**
     * Returns the remote reference to the named object.
     *
     * @param name The name of the object.
     *
     * @return Remote The remote reference to the named object.
     *
     * @exception StubException indicates a problem obtaining a stub for the
     * named object.
     * @exception NotBoundException thrown when requested object is not bound
     */
    public abstract Remote lookup(String name) throws StubException,
            NotBoundException;

    /**
     * Binds the remote reference to this name in this registry.
     *
     * @param name The name of the object.
     * @param obj  The remote reference to bind.
     *
     * @exception StubException indicates a problem creating a stub for the
     * remote reference.
     * @exception AlreadyBoundException thrown when the registry already
     * contains the requested name.
     */
    public abstract void bind(String name, Remote obj) throws StubException,
            AlreadyBoundException;

    /**
     * Unbinds a name from the registry.
     *
     * @param name The name of object to unbind.
     *
     * @exception NotBoundException If the name doesn't exist in the registry.
     * @exception AccessException  If Xlet called another Xlet's registry.
     */
    public abstract void unbind(String name) throws NotBoundException,
            AccessException;

    /**
     * Replaces the binding for this name in this registry to point to a new
     * obj.
     *
     * @param name Name of object to rebind.
     * @param obj  Object to bind.
     *
     * @exception StubException indicates a problem creating a stub for the
     * remote reference.
     * @exception AccessException  If Xlet called another Xlet's registry.
     */
    public abstract void rebind(String name, Remote obj) throws StubException,
            AccessException;

    /**
     * Removes all the registered names in a registry.
     *
     */
    public abstract void unbindAll();

    /**
     * Returns an array of the names bound in this registry.
     *
     * @return String[] Containing all the names bound.
     */
    public abstract String[] list();
}
