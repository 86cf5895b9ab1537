package org.davic.resources;

/**
 * Implemented by an application that holds a scarce resource, so the server can ask for it back.
 */
public interface ResourceClient {

    /**
     * Asks the client to give up the resource. Returning true releases it; false keeps it and the
     * other request fails.
     *
     * @param proxy The resource asked for.
     * @param requestData Data from the requester, or null.
     */
    public boolean requestRelease(ResourceProxy proxy, Object requestData);
}
