package org.dvb.event;

import com.ibm.oti.pbpui.awt.impl.DVBEventManagerProxy;
import com.ibm.oti.pbpui.util.Job;

import java.util.Hashtable;
import java.util.Vector;

import org.davic.resources.ResourceClient;

/**
 * Lets the AWT implementation reach EventManager's package-private state. The tables and vectors
 * returned are the manager's live collections, and EventManager locks each one before using it.
 */
class DVBEventManagerProxyImpl implements DVBEventManagerProxy {

  /** The event manager instance */
  EventManager mgr;

  /**
   * Create a proxy for the given event manager.
   * 
   * @param mgr      the event manager to proxy for
   */
  DVBEventManagerProxyImpl(EventManager mgr){
    this.mgr = mgr;
  }

  /**
   * Return the listeners
   * 
   * @return a <code>Hashtable</code> of <code>UserEventListener</code> to <code>Vector</code> (of <code>UserEventRepository</code>) that are listening for events
   */
  public Hashtable getSharedListeners(){
    return mgr.listenersShared;
  }

  /**
   * Determine the resource client that currently owns the exclusive access
   * 
   * @return the <code>ResourceClient</code> that currently holds exclusive access or <code>null</code> if not owned
   */
  public ResourceClient getExclusiveResourceClient(){
    return mgr.resClientExclusive;
  }

  /**
   * Return the listeners
   * 
   * @return a <code>Hashtable</code> of <code>UserEventListener</code> to <code>Vector</code> (of <code>UserEventRepository</code>) that are listening for events and that have requested exclusive access
   */
  public Hashtable getExclusiveListeners(){
    return mgr.listenersExclusive;
  }

  /**
   * The owner of the AWT exclusive access
   * 
   * @return the owner of the exclusive AWT repository support
   */
  public ResourceClient getAWTExclusiveResourceClient(){
    return mgr.resClientAWTExclusive;
  }

  /**
   * The AWT event repositories
   * 
   * @return a repository for AWT exclusive events
   */
  public Vector getAWTExclusiveRepositories(){
    return mgr.reposAWTExclusive;
  }

  /**
   * Invoke the given job on the listener dispatch queue (if open)
   * 
   * @param job   the job to invoke
   */
  public void invokeListenerJob(Job job){
    // The queue is null once the manager has been disposed, and jobs offered after that are
    // dropped silently.
    if(mgr.listenerDispatchQueue != null){
      mgr.listenerDispatchQueue.invokeJob(job);
    }
  }


  /**
   * Remove all listeners associated with this class loader
   * 
   * @param cl   a class loader to remove 
   */  
  public void removeListeners(ClassLoader cl){
    // Purges the status listeners, resource clients and user event listeners that were registered
    // from code loaded by cl.
    mgr.removeManagedObjectByClassLoader(cl);
  }

}
