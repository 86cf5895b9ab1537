package org.davic.resources;

import java.io.Serializable;
import java.util.EventObject;

public class ResourceStatusEvent extends EventObject implements Serializable {

	static final long serialVersionUID = 1677940165225424745L;
	
	/**
	 * Constructs the ResourceStatusEvent.
	 * 
	 * @param source Event source object
	 */
	public ResourceStatusEvent(Object source) {
		// The source is the object whose resource status changed. EventObject rejects a null
		// source.
		super(source);
	}
}
