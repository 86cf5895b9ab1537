/*
 * Resource status event that only passes the given resource object to its superclass and adds no
 * state of its own.
 */
package org.dvb.event;

import java.io.Serializable;

import org.davic.resources.ResourceStatusEvent;

public class UserEventUnavailableEvent extends ResourceStatusEvent implements
		Serializable {
	static final long serialVersionUID = 4746975340044831937L;

	public UserEventUnavailableEvent(Object resource) {
		super(resource);
	}
}
