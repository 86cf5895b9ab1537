/*
 * Supplies the DVB event manager with listener maps, exclusive reservation holders and AWT
 * repositories, runs listener jobs, and clears listeners by class loader.
 */
package com.ibm.oti.pbpui.awt.impl;

import com.ibm.oti.pbpui.util.Job;

import java.util.Hashtable;
import java.util.Vector;

import org.davic.resources.ResourceClient;

public interface DVBEventManagerProxy
{
	// maps UserEventListener to Vector of UserEventRepository
	Hashtable getSharedListeners();

	ResourceClient getExclusiveResourceClient();
	Hashtable getExclusiveListeners();

	ResourceClient getAWTExclusiveResourceClient();
	/**
	 * Only consulted while getAWTExclusiveResourceClient is non-null.
	 */
	Vector getAWTExclusiveRepositories();

	void invokeListenerJob(Job job);
	void removeListeners(ClassLoader classLoader);
}
