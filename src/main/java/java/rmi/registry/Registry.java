package java.rmi.registry;

import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A registry that binds names to remote object references.
 */
public interface Registry extends Remote {

    /**
     * Returns the remote reference bound to the name.
     */
    public Remote lookup(String name) throws RemoteException, NotBoundException, AccessException;

    /**
     * Binds the name to the remote reference.
     */
    public void bind(String name, Remote obj)
            throws RemoteException, AlreadyBoundException, AccessException;

    /**
     * Removes the binding of the name.
     */
    public void unbind(String name) throws RemoteException, NotBoundException, AccessException;

    /**
     * Binds the name to the remote reference, replacing any existing binding.
     */
    public void rebind(String name, Remote obj) throws RemoteException, AccessException;

    /**
     * Returns the names bound in this registry.
     */
    public String[] list() throws RemoteException, AccessException;
}
