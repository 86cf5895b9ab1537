package com.ibm.oti.xlet.ixc;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.microedition.xlet.ixc.StubException;

/**
 * Used to create a proxy.
 */


public class IxcProxyFactory {

    /**
     * Creates a proxy for a <remoteObject>.
     * 
     * @param ro - object used at the server side of an inter-xlet communication
     * @param id - id of the <ro> in <IxcServerTable>
     * @param contextId - XletContext id of the server XletContext
     * @return proxy for a given <ro>
     * @exception StubException if <ro> is not a valid IXC object(not implementing the 
     *            Remote interface, containing methods with invalid parameters or return types)
     */
    protected static Remote createStub(Remote ro, long id, long contextId) throws StubException {
        // Validation runs before the proxy exists, so an invalid object never gets a stub. Any
        // other failure while building the proxy is wrapped in a StubException.
        try {
            validate(ro);
            // The proxy is defined in the servant's class loader and implements every interface
            // that extends Remote. Its handler is given only the object id and context id, not the
            // object.
            return (Remote)Proxy.newProxyInstance(ro.getClass().getClassLoader(), IxcUtil.getAllRemoteInterfaces(ro.getClass()), new XInvocationHandler(id, contextId));
        }
        catch(StubException e) {
            throw e;
        }
        catch(Exception e) {
            throw new StubException("Exception while creating stub ", e);
        }
    }

    /**
     * Validates a remote object
     * ( Checks : if the return and parameter types are primitive, remote or serializable
     *            if all its methods have RemoteException in their throws clause )
     * @param ro - remote object
     * @exception StubException if <ro> is not a valid IXC object
     */
    protected static void validate(Remote ro) throws StubException {
        Class clazz = ro.getClass();

        // check that all the methods in the remote interfaces are valid 
        Method[] methods = IxcUtil.findMethods(clazz);
        // Only methods reachable through remote interfaces are checked; methods declared on the
        // class alone are not.
        for(int i =0 ; i < methods.length; i++){
            validateMethod(methods[i]);
        }
    }

    // check if the method has a valid signature
    private static void validateMethod(Method m) throws StubException{
        // check if all the parameters are serializable , remote or primitive
        validateParams(m.getParameterTypes());

        // void counts as primitive, so void methods pass the return check.
        Class returnType = m.getReturnType();

        // check if the return value is serializable , remote or primitive
        validateParams(new Class [] {returnType});

        // check if the method has RemoteException in its exception signature
        validateExceptions(m.getExceptionTypes(), m);
    }

    // check if the parameters are serializable or remote
    private static void validateParams(Class [] params) throws StubException {
        // check if all the parameters are serializable , remote or primitive
        if(params.length == 0)
            return;

        for (int i=0; i<params.length; i++){
            Class rType = params[i];
            if(!validateParam(rType))
                throw new StubException("Invalid parameter or return type "+rType);
        }
    }

    /**
     * Accepts primitives, interfaces extending Remote or Serializable, and classes implementing
     * Serializable. Arrays always pass because every array class implements Serializable; any
     * other class is rejected.
     */
    private static boolean validateParam(Class param) {

        // Entity : Primitives
        if(param.isPrimitive())
            return true;

        // Entity : Remote or Serializable Interface
        else if(param.isInterface()){
            if(!Remote.class.isAssignableFrom(param) && !Serializable.class.isAssignableFrom(param))
                return false;
            else
                return true;
        }

        // Entity : Serializable Primitive (String, Hashtable etc)
        else if(Serializable.class.isAssignableFrom(param))
            return true;

        // Entity: Other Class
        else {
            return false;
        }
    }

    private static void validateExceptions(Class [] exceptionsArray, Method method) throws StubException {
        // check if the method has RemoteException in its exception signature
        boolean remoteExceptionPresent = false;
        for(int i =0; i < exceptionsArray.length; i++) {
            // Only RemoteException or a subclass satisfies the rule; a method declaring only
            // IOException or Exception is rejected.
            if(RemoteException.class.isAssignableFrom(exceptionsArray[i])) {
                remoteExceptionPresent = true;
                break;
            }
        }
        if(!remoteExceptionPresent) {
            throw new StubException("Remote method does not have RemoteException in its signature "+method.toString());
        }
    }
}
