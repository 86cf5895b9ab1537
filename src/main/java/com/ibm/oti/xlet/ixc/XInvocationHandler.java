/*
 * Acts as the invocation handler behind inter-xlet proxies, answering each proxy call either
 * locally or by sending it to the exporting side. Object.equals and Object.hashCode are answered
 * here from the id. Every other method has its arguments serialized by writeArgs into an
 * XletObjectOutputStream bound to the receiver context looked up from contextId. The bytes go with
 * the id to IxcDispatcher.dispatch, and readResult decodes the reply. A reply starts with one
 * prefix byte, and an exception prefix makes readReturnValueHeader rethrow the far side's
 * exception instead of returning a value.
 */
package com.ibm.oti.xlet.ixc;

import com.ibm.oti.vm.VM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.ixc.StubException;

public class XInvocationHandler implements InvocationHandler,Serializable {
	public static final byte ReturnValuePrefix = 1;
	public static final byte ReturnExceptionPrefix = 2;
	/**
	 * Key passed to IxcDispatcher.dispatch and the only basis of equality; contextId just selects
	 * the receiver XletContext from IxcServerTable.
	 */
	long id;
	long contextId;
	
	static final long serialVersionUID = 6414497450038657468L;

public XInvocationHandler(long theId, long theContextId) {
	super();
	id = theId;
	contextId = theContextId;
}

public boolean equals(Object toCompare){
	if(toCompare instanceof XInvocationHandler){	
		XInvocationHandler compare = (XInvocationHandler)toCompare;
		// contextId is ignored, so two handlers with the same id are equal even if they were built
		// for different contexts.
		return id == compare.id;
	}
	return false;
}

public int hashCode(){
	// Keeps the low 32 bits of the long id; handlers that are equal by id still hash alike.
	return (int)id;
}

public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	// Try delegating to hashCode(), equals();
	if (method.getDeclaringClass() == Object.class ) {
		// Only equals and hashCode yield a non-null value; other Object methods such as toString
		// fall through and are dispatched like interface methods.
		Object delegatedObject = delegate(method, args);
		if (delegatedObject != null){
			return delegatedObject;
		}
	}
	XletContext receiverContext = IxcServerTable.getContextForId(contextId);
	// Arguments are marshalled before dispatch; remote objects among them are swapped for stubs by
	// the output stream.
	byte[] arguments = writeArgs(args, receiverContext, method);
	byte[] resultBytes = IxcDispatcher.dispatch(id,method,arguments);
	return readResult(method,receiverContext,resultBytes);
}

/**
 * The stream is read in order: the prefix byte first, then the value object, so the header must be
 * consumed before readObject.
 */
private Object readResult(Method method,XletContext receiverContext, byte[] resultBytes)throws RemoteException,Exception {
	Object result = null;
	ByteArrayInputStream bis = new ByteArrayInputStream(resultBytes);

	// Determine the classLoader to use.
	ClassLoader classLoader = VM.getNonBootstrapClassLoader();

	// Unroll the result bytes, reconstituting the result holder.
	ObjectInput xois = null;
	try {
		xois = new XletObjectInputStream(bis,receiverContext,classLoader);
	}catch (IOException e){
		throw new RemoteException("Exception while reading result " + method.getName(),e);
	}

	// Read the result header; if it signals an exception, that exception is thrown.
	readReturnValueHeader(xois, method);
 
	// Read the body of the result.
	try {
		result = xois.readObject();
	} catch (ClassNotFoundException e) {
		throw new RemoteException("Exception while reading result " + method.getName(),e);
	} catch (IOException e){
		throw new RemoteException("Exception while reading result " + method.getName(),e);
	}
	return result;
}

protected byte[] writeArgs(Object[] args,XletContext receiverContext, Method method)throws RemoteException {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	XletObjectOutputStream xoos;
	try {
		xoos = new XletObjectOutputStream(bos,receiverContext);
		// The whole argument array is written as one object; for a method without parameters the
		// proxy passes null, and that null is what gets written.
		xoos.writeObject(args);
	} catch (StubException stubX) {
		throw stubX;
	}catch (IOException ioX){
		throw new RemoteException("Exception while writing arguments " + method.getName(),ioX);
	}
	return bos.toByteArray();
}

// Return value if hashCode or equals is to be delegated; return null otherwise
private Object delegate(Method method, Object[] args) throws NoSuchMethodException {
	// args[0] is the compared object; only another proxy can be equal, and only when its handler
	// has the same id.
	if (method.equals(Object.class.getMethod("equals",Object.class))) {
		if(args[0] instanceof java.lang.reflect.Proxy)
			return new Boolean(equals(Proxy.getInvocationHandler(args[0])));
		else
			return new Boolean(false);
	}
	// The null parameter list selects the no-argument hashCode.
	if (method.equals(Object.class.getMethod("hashCode", null))) {
		return new Integer(hashCode());
	}
	return null;
}

private void readReturnValueHeader(ObjectInput input,Method method) throws Exception
{
	// Consume the return code prefix.
	byte returnValue = input.readByte();
	// ReturnValuePrefix, or any other byte, leaves the stream positioned at the start of the
	// result body.
	if(returnValue != ReturnExceptionPrefix)
		return;
	
	Exception serverException;
	try{
		serverException = (Exception)input.readObject();
	}
	catch(Exception missingClassExc){
		throw new RemoteException("Exception occurred when reading the exception that occurred on the server");
	}
	// Checks run in order: a RemoteException passes straight through, then an exception the method
	// declares, then unchecked ones; an undeclared checked exception is wrapped in
	// UnexpectedException.
	if(serverException instanceof RemoteException){
		throw serverException;
	}
	boolean foundException = false;
	Class[] exceptionArray = method.getExceptionTypes();
	for (int i = 0; i < exceptionArray.length; i++) {
		if(exceptionArray[i].isAssignableFrom(serverException.getClass())){
			foundException = true;
			break;
		}
	}
	if (foundException){
		// Records the current thread's stack into the exception, so its trace shows this caller
		// rather than the serving side.
		serverException.fillInStackTrace();
		throw serverException;
	}
	if(serverException instanceof RuntimeException){
		throw serverException;
	}
	throw new UnexpectedException("Unexpected exception occurred",serverException);
}
}
