package org.davic.resources;

/**
 * Stands for a resource that a client holds.
 */
public interface ResourceProxy {

    /**
     * Returns the client holding the resource, or null.
     */
    public ResourceClient getClient();
}
