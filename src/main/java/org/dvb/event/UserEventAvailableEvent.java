/*
 * Status event sent when user events held exclusively become free again; its source is the
 * repository.
 */
package org.dvb.event;

import java.io.Serializable;

import org.davic.resources.ResourceStatusEvent;

public class UserEventAvailableEvent extends ResourceStatusEvent implements Serializable {

	static final long serialVersionUID = -818980536149622166L;

	public UserEventAvailableEvent(Object object) {
		super(object);
	}
}
