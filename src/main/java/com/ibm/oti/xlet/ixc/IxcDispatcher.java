/*
 * Runs one inter-xlet call on the server side. It finds the servant by id in IxcServerTable, reads
 * the argument array using the servant's context and class loader, calls the matching method on
 * the servant's class through reflection, and serializes the outcome into a byte array. The reply
 * is a prefix byte (1 for a return value, 2 for an exception thrown by the method) followed by the
 * serialized value or exception. Lookup, stream and reflection failures become RemoteException,
 * while StubException passes through unchanged.
 */
package com.ibm.oti.xlet.ixc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.ixc.StubException;

/**
 * Used on the server side to invoke a method in a servant.
 */

public class IxcDispatcher {
    /**
     * Byte written out upon successful invocation of a method.
     */
    public static final byte ReturnValuePrefix = 1;

    /**
     * Byte written out upon unsuccessful invocation of a method.
     */
    public static final byte ReturnExceptionPrefix = 2;

    /**
     * The static entry point for clients.
     * 
     * @param idForReceiver  id for the receiver of the invocation.
     * @param method  method to be invoked in the servant
     * @param encodedArguments  the arguments of the invocation. 
     * @return the result of the method invokation
     * @exception RemoteException if the method invocation fails
     */
    public static byte[] dispatch(long idForReceiver, Method method, byte[] encodedArguments) throws StubException, RemoteException {
        // A fresh dispatcher is made for each call; it keeps no fields, so calls share no state.
        IxcDispatcher dispatcher = new IxcDispatcher();
        return dispatcher.invoke(idForReceiver, method, encodedArguments);
    }

    private byte[] invoke(long idForReceiver, Method method, byte[] encodedArguments) throws StubException, RemoteException {
        // An id with no exported object yields null, which becomes a RemoteException before any
        // argument is read.
        Remote ref = IxcServerTable.getRemoteObjectForId(idForReceiver);

        if(ref == null) {
            throw new RemoteException("Did not find receiver in the object table: "+idForReceiver);
        }

        // The same context is used both to read the arguments and to write the result, so both are
        // handled as the servant sees them.
        XletContext servantContext = IxcServerTable.toContext(ref);
        // Arguments are decoded before the output stream exists, so a decoding failure leaves no
        // partial reply.
        Object[] args = readArgs(method, encodedArguments, ref, servantContext);

        Object retVal = null;
        ByteArrayOutputStream bos = null;
        XletObjectOutputStream oos = null;

        try{
            bos = new ByteArrayOutputStream();
            // The stream is built before the call so the prefix byte can be written right after
            // the method returns or throws.
            oos = new XletObjectOutputStream(bos, servantContext);
        }
        catch(IOException e) {
            throw new RemoteException("Exception invoking method "+method.getName(), e);
        }

        try {
            retVal = invokeMethod(method, ref, args);
            try {
                oos.writeByte(ReturnValuePrefix);
            }
            catch(IOException e) {
                throw new RemoteException("Exception invoking method "+method.getName(), e);
            }
        }
        catch(IllegalAccessException e) {
            throw new RemoteException("Exception invoking method "+method.getName(), e);
        }
        catch(InvocationTargetException e) {
            // An exception thrown by the servant method is not a dispatch failure: it is written
            // with prefix 2 as the payload, so the caller receives the method's own exception.
            try {
                oos.writeByte(ReturnExceptionPrefix);
            }
            catch(IOException ex) {
                throw new RemoteException("Exception invoking method "+method.getName(), ex);
            }
            retVal = e.getTargetException();
        }
        catch(NoSuchMethodException e) {
            throw new RemoteException("Exception invoking method "+method.getName(), e);
        }
        catch(IllegalArgumentException e) {
            throw new RemoteException("Exception invoking method "+method.getName(), e);
        }

        // For a void method retVal stays null, so a null object follows prefix 1.
        try {
            oos.writeObject(retVal);
        }
        catch(StubException e) {
            // Rethrown as is so it is not wrapped by the IOException branch below.
            throw e;
        }
        catch(IOException e) {
            throw new RemoteException("Exception while writing result  "+method.getName(), e);
        }
        // Example layout: a method returning an Integer gives byte 1, then the serialized Integer.
        return bos.toByteArray();
    }


    /*
     * resolves the method on the servant's class and invokes it
     */
    private Object invokeMethod(Method method, Remote servant, Object[] args) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // The Method comes from the caller's interface, so each non-primitive parameter type is
        // looked up again by name in the servant's class loader. This lets getMethod match the
        // servant's own signature when the two loaders hold different Class objects for one name.
        Class implClass = servant.getClass();
        Class[] params = method.getParameterTypes();
        Class[] redefinedParams = new Class[params.length];
        try {
            for (int i =0; i < params.length; i++ ) {
                if (params[i].isPrimitive()) {
                    redefinedParams[i] = params[i];
                }
                else {
                    String className = params[i].getName();
                    // forName also resolves array names such as [I through the same loader.
                    redefinedParams[i] = Class.forName(className, false, implClass.getClassLoader());
                }
            }
        }
        catch (ClassNotFoundException e) {
            // Becomes an IllegalArgumentException, which invoke turns into a RemoteException.
            throw new IllegalArgumentException(e.getMessage());
        }
        // getMethod finds only public methods; a miss throws NoSuchMethodException, which also
        // becomes a RemoteException.
        final Method m = implClass.getMethod(method.getName(), redefinedParams);
        // setAccessible lets invoke reach a public method declared in a non-public servant class
        // without IllegalAccessException.
        AccessController.doPrivileged(
            new PrivilegedAction() {
                public Object run() {
                    m.setAccessible(true);
                    return null;
                }
            }
        ); 
        return m.invoke(servant, args);
    }

    // reads the arguments from the intercepted request
    private Object[] readArgs(Method method, byte[] encodedArguments, Remote servant, XletContext servantContext) throws StubException, RemoteException {
        try {
            // The servant's class loader resolves the argument classes, matching the types used by
            // invokeMethod.
            XletObjectInputStream ois =  new XletObjectInputStream(new ByteArrayInputStream(encodedArguments), servantContext, servant.getClass().getClassLoader());
            return (Object[])ois.readObject();
        }
        catch(StubException e) {
            throw e;
        }
        catch(ClassNotFoundException e) {
            throw new RemoteException("Exception while reading arguments "+method.getName(), e);
        }
        catch(IOException e) {
            throw new RemoteException("Exception while reading arguments "+method.getName(), e);
        }
    }

}
