/*
 * A named handle for a repository, optionally tagged with the client that holds it.
 */
package org.dvb.event;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class RepositoryDescriptor implements ResourceProxy {

	private String name;
	
	private ResourceClient client;
	
	RepositoryDescriptor() {
	}
	
	void setName(String name) {
		this.name = name;
	}
	
	void setClient(ResourceClient client) {
		this.client = client;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean equals(Object o) {
		if (o instanceof RepositoryDescriptor) {
			RepositoryDescriptor descriptor = (RepositoryDescriptor)o;
			// Equality is by name alone; a descriptor with a null name is equal to nothing, not
			// even itself.
			if (name != null && name.equals(descriptor.getName())) {
				return true;
			}
		}
		return false;
	}

	public ResourceClient getClient() {
		return client;
	}
}
