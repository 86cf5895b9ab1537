package org.davic.resources;

import java.util.EventListener;

/**
 * Notified when the status of a resource changes.
 */
public interface ResourceStatusListener extends EventListener {

    /**
     * Called when a resource has become available or unavailable.
     */
    public void statusChanged(ResourceStatusEvent event);
}
