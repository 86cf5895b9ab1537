package com.ibm.oti.xlet.ixc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.ixc.IxcRegistry;
import javax.microedition.xlet.ixc.StubException;

public class IxcRegistryImpl extends IxcRegistry {

    /**
     * Static: one table shared by every registry instance, so names are global across all xlet
     * contexts.
     */
    private static Hashtable nameToStub = new Hashtable();

    private XletContext context;
	
    /**
     * Constructor, for Xlet's this will be always the server registry.
     */
    public IxcRegistryImpl(XletContext ctx){
        // The calling xlet's context, used for ownership checks and to decide what lookup returns.
        context = ctx;
    }

	/**
	 * Returns the stub for a given name. It will return the stub in any case, 
	 * without trying to ping the server of the object.
	 *
	 * @param name The name (key) for the bind/unbind operation.
	 *
	 * 
	 * @return - the stub
	 *
	 */
	public Remote lookup(String name) throws StubException, NotBoundException {
	    
        // Contexts below are compared by identity. The owning context gets the servant itself, and
        // the context the stored stub points to gets that stub. Any other context gets its own
        // copy.
        Remote stub = (Remote)nameToStub.get(name);
		
        if (stub == null) {
            throw new NotBoundException(name);
        }
        
        Remote ro = IxcServerTable.getRemoteObjectForStub(stub);
        XletContext serversXC = IxcServerTable.toContext(ro);
        XletContext importersXC = IxcServerTable.toContext(stub);

        // We don't copy in same context importing case
        if(context == serversXC) {
            return ro;
        }
        else if(context == importersXC) {
            return stub;
        }
        else {
            return copyStub(name, stub);
        }
	}

    // We copy the stub via serialize and then deserialize.
    private Remote copyStub(String name, Remote stub) throws StubException {
        // The serialize and deserialize round trip yields a separate proxy. The importer context
        // set below therefore marks the copy and leaves the bound stub pointing at its own
        // context.
        Remote copy = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(stub);
            oos.close();
            byte [] bytes = bos.toByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            copy = (Remote)ois.readObject();
            ois.close();
        }
        catch(IOException e) {
            throw new StubException("stub could not be created for:"+name, e);
        }
        catch(ClassNotFoundException e) {
            throw new StubException("stub could not be created for:"+name, e);
        }
        IxcServerTable.changeImporterContextForStub(copy, context);
        return copy;
    }

	/**
	 *
	 * @param name The name (key) for the bind/unbind operation.
	 *
	 * @param remoteObj - remote object that is bound to the given name. 
	 * The remote object is converted to its stub before it is put into the registry. 
	 */
	public void bind(String name, Remote remoteObj) throws StubException, AlreadyBoundException {

		// Check and insert happen under one lock so two binds of the same name cannot both
		// succeed.
		synchronized(nameToStub) {

			Object obj = nameToStub.get(name);

			if (obj != null) {
				throw new AlreadyBoundException(name);
			} else {

				// first convert the remoteObj to its stub
				remoteObj = IxcServerTable.toStub(remoteObj, context);

                nameToStub.put(name, remoteObj);
			}
		}
	}


	/**
     * Unbinds the stub for a given name if the XletContext of the 
     * requesting xlet is also the same as the XletContext of 
     * the xlet which registered the stub. 
	 *
	 * @param name The name (key) for the bind/unbind operation.
	 *
	 */
	public void unbind(String name) throws NotBoundException, AccessException {
        
		synchronized(nameToStub) {

			Remote stub = (Remote)nameToStub.get(name);

			if (stub == null) {
				throw new NotBoundException(name);
			} else {

                XletContext serversXC = IxcServerTable.toContext(stub);
                // Only the context recorded in the stub may remove it.
                if(context != serversXC)
                    throw new AccessException(name);

				nameToStub.remove(name);
			}
		}
	}


	/**
	 * Unbinds all the objects that were registered by the requesting Xlet. All 
     * binded objects will be removed from the registry. 
	 *
	 */
	public void unbindAllForXletContext() {
        // We don't remove the Remote objects from the IxcServerTable. 
        synchronized(nameToStub){
            // The lock is held for the whole scan so no bind or unbind changes the table
            // meanwhile.
            Enumeration e = nameToStub.keys();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                Remote stub = (Remote)nameToStub.get(key);
                XletContext serversXC = IxcServerTable.toContext(stub);
                if(context == serversXC) {
                    nameToStub.remove(key);
                }
            }
        }
	}

    /**
     * Unbinds all the objects that were registered by the requesting Xlet. All 
     * binded objects will be removed from the registry.
     *
     */
    public void unbindAll() {
        // This method is the same as unbindAllForXletContext in this implementation 
        unbindAllForXletContext();
    }

	/**
	 * Rebinds the name to a new remote object. Any existing binding for the name is 
     * replaced.
	 *
	 * The remote object is converted to its stub before it is put into the registry.
	 *
	 * @param name The name (key) for the bind/unbind operation.
	 *
	 * @param remoteObj
	 *
	 */
	public void rebind(String name, Remote remoteObj) throws StubException, AccessException {

		synchronized(nameToStub) {

			// If a binding for the name already exists, ensure that
			// it belongs to the requesting xlet
			Remote stub = (Remote)nameToStub.get(name);

			// A name held by another context is refused before anything changes; a missing name is
			// simply bound.
			if (stub != null) {
			    XletContext serversXC = IxcServerTable.toContext(stub);
		        if(context != serversXC) {
		            throw new AccessException(name);
		        }
			}

            // Create the new stub
            Remote ro = IxcServerTable.toStub(remoteObj, context);

            nameToStub.put(name, ro);
		}
	}

	/**
	 * Returns all the names from the registry.
	 *
	 * @return The array of the names(the keys) from the registry .
	 *
	 */
	public String[] list() {

        int i = 0;
        String names[];
        synchronized (nameToStub) {
            names = new String[nameToStub.size()];
            Enumeration e = nameToStub.keys();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                names[i++] = key;
            }
        }
        return names;
    }

    /**
     * For an Xlet returns the names for the stubs exported by/belonging to it
     *
     */
    public String[] listForXletContext() {
        int j = 0;
        // Sized for every name, then trimmed to the j owned here; with 5 names of which 2 are
        // owned, the result has length 2.
        String tempNames[];

        synchronized(nameToStub){
            tempNames = new String[nameToStub.size()];
            Enumeration e = nameToStub.keys();
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                Remote stub = (Remote)nameToStub.get(key);
                XletContext serversXC = IxcServerTable.toContext(stub);
                if(context == serversXC) {
                    tempNames[j] = key;
                    j++;
                }
            }
        }
        String[] names = new String[j];
        for(int i = 0; i<j; i++){
            names[i] = tempNames[i];
        }
        return names;
    }
}
