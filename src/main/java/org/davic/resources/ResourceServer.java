package org.davic.resources;

/**
 * Manages resources and reports when they become available or unavailable.
 */
public interface ResourceServer {

    /**
     * Registers a listener for resource status events.
     */
    public void addResourceStatusEventListener(ResourceStatusListener listener);

    /**
     * Removes a listener for resource status events.
     */
    public void removeResourceStatusEventListener(ResourceStatusListener listener);
}
