package com.ibm.oti.xlet.ixc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.ixc.StubException;

/**
 * Reads objects using the receiver's class loader and rebinds proxy stubs to the receiver context.
 */
public class XletObjectInputStream extends ObjectInputStream {

	/** Context of the receiving xlet; used to resolve stubs read from the stream. */
	private XletContext receiverContext;
	/** Class loader used to resolve classes and proxy classes read from the stream. */
	private ClassLoader receiverClassLoader;
	/**
	 * If a read object is a remote stub, this stream resolves it for the receiver context
	 * @param in
	 * @param receiverContext
	 * @param receiverClassLoader
	 * @throws StreamCorruptedException
	 * @throws IOException
	 */
	public XletObjectInputStream(InputStream in, XletContext receiverContext, ClassLoader receiverClassLoader) throws StreamCorruptedException, IOException {
		super(in);
 
		this.receiverContext = receiverContext;
		this.receiverClassLoader = receiverClassLoader;
 
		//Enable resolving of proxies
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return enable();
			}
		});	
	}
 
	private Object enable(){
		enableResolveObject(true);
		return null;
	}
 
	protected Object resolveObject(Object toResolve) throws IOException {
		// Only objects that are both Remote and Proxy are treated as stubs. All others pass
		// through unchanged.
		if(toResolve instanceof java.rmi.Remote && toResolve instanceof java.lang.reflect.Proxy) {
			toResolve = IxcServerTable.resolveStub((Remote)toResolve, receiverContext);
		}
		return toResolve;
	}
 
	protected java.lang.Class resolveClass(java.io.ObjectStreamClass v) throws java.io.IOException, java.lang.ClassNotFoundException {
		// Resolution with true runs static initializers of the class.
		return Class.forName(v.getName(), true, receiverClassLoader);
	}
 
	@SuppressWarnings("unchecked")
	protected java.lang.Class resolveProxyClass(String[] interfaceNames) throws java.io.IOException, java.lang.ClassNotFoundException{
		try {
			Class[] actualInterfaces = new Class[interfaceNames.length];
			for(int i=0; i<interfaceNames.length;i++) {
				// Interfaces are loaded without initialization.
				actualInterfaces[i] = Class.forName(interfaceNames[i], false, receiverClassLoader);
			}
			try {
				return Proxy.getProxyClass(receiverClassLoader, actualInterfaces);
			} catch (IllegalArgumentException e) {
				throw new ClassNotFoundException(e.toString(), e);
			}
		} catch (ClassNotFoundException e) {
			throw new StubException("Stub could not be read: ", e);
		}
	}
}
