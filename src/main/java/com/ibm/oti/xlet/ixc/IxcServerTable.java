package com.ibm.oti.xlet.ixc;

import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.ixc.StubException;

/**
 * A table used for the exported objects.
 */
public class IxcServerTable {
    /**
     * Exported objects by id. The servant-keyed tables below use Hashtable lookup, so servants
     * that are equal by equals and hashCode share one entry.
     */
    private static Hashtable idToRo = new Hashtable();

    private static Hashtable ContextIdToContext= new Hashtable();

    private static Hashtable roToStub = new Hashtable();

    private static Hashtable roToContext = new Hashtable();

    /**
     * Object ids start at 0 and are never reused, even when an export fails after taking one.
     */
    private static long idcount = 0;

    private static long contextIdcount = 0;


    /**
     * Converts an <ro> to a <stub> used by clients. Called each time when a local 
     * object is sent as a parameter to a remote method.
     * 
     * @param ro  object used at the server side of an inter-xlet communication
     * @return the proxy of the <ro>
     * @exception StubException if <ro> is not a valid IXC object
     *                          (not implementing the Remote interface, 
     *                          containing methods with invalid parameters or return types)
     */
    protected static synchronized Remote toStub(Remote ro, XletContext srvrCtx) throws StubException {
        // A proxy is already a stub and is returned without exporting again.
        if(ro instanceof Proxy)
            return ro;
        // An object is exported once. Later calls return its first stub and keep its first
        // context, whatever srvrCtx is passed.
        if(isExported(ro)) {
            return (Remote)roToStub.get(ro);
        }
        return exportObject(ro, srvrCtx);
    }

    // Returns the remote object if the importer is its serving context, otherwise the stub with the importer's context
    protected static Object resolveStub(Remote stub, XletContext importer) {
        // Changes the context of the given stub in place rather than on a copy.
        XletContext serving = toContext(getRemoteObjectForStub(stub));
        if(serving == importer){
            return getRemoteObjectForStub(stub);
        }
        else {
            changeImporterContextForStub(stub, importer);
            return stub; 
        }
    }


    /**
     * Returns a remote object for an <stub>,by looking up the idToRo in table that is 
     * positioned by <id> which is kept in the proxy.
     * 
     * @param stub  - proxy of a <ro>
     * @return - the remote object
     */
    protected static Remote getRemoteObjectForStub(Remote stub) {

        // Anything that is not a proxy yields null.
        if(stub instanceof Proxy) {
            long id = ((XInvocationHandler)Proxy.getInvocationHandler(stub)).id;
            return (Remote)idToRo.get(new Long(id));
        }
        return null;
    }

    /**
     * Returns a remote object looking up the table with the <id>.
     * called by the dispatcher with the RemoteObject.
     * 
     * @param id  - id of the <ro> in <IxcServerTable>                      
     * @return - the server object 
     */
    protected static Remote getRemoteObjectForId(long id) {
        return (Remote)idToRo.get(new Long(id));
    }

    /**
     * Returns a XletContext for a <stub> looking up the table with context id
     * kept in the <stub>, or the XletContext a remote object was exported with.
     * 
     * @param stub - proxy of a <ro>, or a <ro>
     * @return XletContext of the <stub>
     */
    protected static XletContext toContext(Remote stub) {
        // A proxy maps through the context id in its handler, which may have been changed to an
        // importer's. A servant maps to the context it was exported with, and an unknown object
        // gives null.
        if(stub instanceof Proxy) {
            long id = ((XInvocationHandler)Proxy.getInvocationHandler(stub)).contextId;
            return (XletContext)ContextIdToContext.get(new Long(id));
        }
        return (XletContext)roToContext.get(stub);
    }

    /**
     * Returns a XletContext for a given <id>.
     * 
     * @param id - id of an XletContext
     * @return XletContext with this <id>
     */
    protected static XletContext getContextForId(long id) {
        return (XletContext)ContextIdToContext.get(new Long(id));
    }

    /**
     * Checks if the <ro> is exported.
     * 
     * @param ro  object used at the server side of an inter-xlet communication
     * @return true if <ro> is exported
     */
    protected static boolean isExported(Remote ro) {
        if(roToContext.get(ro) != null)
            return true;
        return false;
    }

    /**
     * Exports a new <ro>. It increases the <id> (of RemoteList) which is 
     * calculated from <idcount> (static variable) which is incremented upon every 
     * call the <exportObject(ro)>.
     * Creates a <stub> with the newly assigned <id>. And returns it.
     * 
     * @param ro - object used at the server side of an inter-xlet communication
     * @return Remote the proxy for <ro>
     * @exception StubException if <ro> is not a valid IXC object
     *            (not implementing the Remote interface, containing methods 
     *            with invalid parameters or return types)
     */
    protected static synchronized Remote exportObject(Remote ro, XletContext servantContext) throws StubException {
        if(ro == null){
            throw new NullPointerException();
        }
        long id = idcount++;

        // Tables are filled only after the stub is created, so a failed validation leaves no
        // entry.
        Remote stub = IxcProxyFactory.createStub(ro, id, getContextId(servantContext));
        idToRo.put(new Long(id), ro);
        roToStub.put(ro, stub);
        roToContext.put(ro, servantContext);
        return stub;
    }


    /**
     * Returns the id of the XletContext and inserts it into the id to context table 
     * if the context is not present in it beforehand. 
     * 
     * @param ctx - XletContext
     * @return the id of the XletContext
     */
    protected static synchronized long getContextId(XletContext ctx) {

        // Check if the XletContext is in the table
        long id = 0;
        int i=0;

        // Keys are copied under the lock, then each stored context is compared with ctx by
        // identity.
        Long [] keys;

        synchronized(ContextIdToContext){
            keys= new Long[ContextIdToContext.size()];
            Enumeration e = ContextIdToContext.keys();
            while(e.hasMoreElements()) {
                Long key_l = (Long)e.nextElement();
                keys[i++] = key_l;
            }
        }

        for(int j = 0; j<keys.length; j++) {
            XletContext storedCtx = (XletContext)ContextIdToContext.get(keys[j]);
            if(storedCtx == ctx) 
                return keys[j].longValue();
        }

        // if the context is not present, then insert it into the table
        if(id == 0){
            // New context ids start at 1 and increase by one per new context.
            contextIdcount++;
            id = contextIdcount;
            ContextIdToContext.put(new Long(id), ctx);
        }
        return id;
    }

    /**
     * Sets the id inside the proxy's handler, so every holder of this proxy sees the new context.
     * The argument must be a proxy with an XInvocationHandler.
     */
    protected static void changeImporterContextForStub(Object stub, XletContext importer) {
        ((XInvocationHandler)Proxy.getInvocationHandler(stub)).contextId = getContextId(importer);
    }
}
