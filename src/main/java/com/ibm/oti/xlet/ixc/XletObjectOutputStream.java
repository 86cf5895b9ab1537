package com.ibm.oti.xlet.ixc;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.microedition.xlet.XletContext;

/**
 * Writes objects, replacing every Remote object with its stub for the sender context.
 */
public class XletObjectOutputStream extends ObjectOutputStream {
	/** Context of the sending xlet; used when replacing remote objects with stubs. */
	XletContext senderContext;
 
	/**
	 * If the argument or return object is a remote object, this stream replaces it with its stub
	 * @param out
	 * @param senderContext
	 * @throws IOException
	 */
	public XletObjectOutputStream(OutputStream out, XletContext senderContext) throws IOException {
		super(out);
		this.senderContext = senderContext;
		
		// Enabling replacement is permission-checked under a security manager, so it runs
		// privileged.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return enable();
			}
		});	
	}

	private Object enable(){
		enableReplaceObject(true);
		return null;
	}

	protected Object replaceObject(Object toReplace) throws java.io.IOException {
		// Called for each object written, including nested ones.
		if(toReplace instanceof Remote) {
			toReplace = IxcServerTable.toStub((Remote)toReplace, senderContext);
		}
		return toReplace;
	}
}
