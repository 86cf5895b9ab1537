/*
 * Single registry that hands out user events to applications in shared or exclusive mode, and
 * grants exclusive ownership of AWT event repositories. Each kind of exclusive ownership belongs
 * to at most one ResourceClient. A newcomer gets it only when the current owner agrees through
 * requestRelease. Changes of ownership are announced to resource status listeners as available or
 * unavailable events, queued as jobs on a dispatch queue that the disposer may destroy. Each
 * registration is also recorded weakly with the class loader of its caller, so
 * removeManagedObjectByClassLoader can undo everything one application registered.
 */
package org.dvb.event;

import com.ibm.oti.pbpui.GimletDisposable;
import com.ibm.oti.pbpui.GimletDisposer;
import com.ibm.oti.pbpui.awt.impl.DVBEventManagerImpl;
import com.ibm.oti.pbpui.util.Job;
import com.ibm.oti.pbpui.util.JobExecQueue;

import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;

public class EventManager implements ResourceServer {

	/**
	 * Created lazily by getInstance and never reset here.
	 */
	private static EventManager singleton = null;
  /**
   * Started in the constructor and destroyed and nulled by EventManagerDisposable, so every reader
   * must tolerate null.
   */
  JobExecQueue listenerDispatchQueue = new JobExecQueue(1);
	
	/**
	 * Registered with GimletDisposer in the constructor. Once it runs, the field is null and later
	 * status events are silently dropped.
	 */
	class EventManagerDisposable implements GimletDisposable {
	  public void dispose(){
	    if(listenerDispatchQueue != null){
	    	listenerDispatchQueue.destroy();
	    	listenerDispatchQueue = null;
	    }
	  }
	  
	}
	
	/**
	 * Maps each UserEventListener to a Vector of cloned repositories. It is guarded by locking the
	 * table itself.
	 */
	Hashtable listenersShared;
	/**
	 * Owner of the exclusive user events, or null. It is cleared when listenersExclusive becomes
	 * empty or when the owner is released.
	 */
	ResourceClient resClientExclusive;
	Hashtable listenersExclusive;
	/**
	 * Carries one event to one status listener, so the callback runs on the dispatch queue rather
	 * than on the thread that changed ownership. doClean drops both references.
	 */
	class ResourceStatusEventJob implements Job {
	  ResourceStatusListener listener;
	  ResourceStatusEvent event;
	  ResourceStatusEventJob(ResourceStatusListener listener, ResourceStatusEvent event){
	    this.listener = listener;
	    this.event = event; 
	  }
	  
	  public void doJob() throws Throwable {
	    listener.statusChanged(event);
	  }
	  public void doClean(Throwable e){
	    listener = null;
	    event = null;
	  }
	}

	/* --------------------- AWT Exclusive Access ----------------------- */
	ResourceClient resClientAWTExclusive;
	
	/**
	 * Clones held for the AWT exclusive owner. Code that reads or changes the contents locks the
	 * vector itself.
	 */
	Vector reposAWTExclusive;

	/**
	 * Holds no duplicates, because addResourceStatusEventListener checks contains first.
	 */
	Vector resStatusListeners;	

	/* --------------------- Managed Objects support ----------------------- */
	class ManagedObject {

		/**
		 * Weak references, so a registration does not keep an application's loader or its objects
		 * reachable.
		 */
		WeakReference refClassLoader;
		WeakReference refObject;

		ManagedObject(ClassLoader classLoader, Object obj){
			refClassLoader = new WeakReference(classLoader);
			refObject = new WeakReference(obj);
		}

		ClassLoader getClassLoader(){
			return (ClassLoader)refClassLoader.get();
		}

		Object getObject(){
			return refObject.get();
		}
		
		/**
		 * If the recorded loader has been collected, the entry matches any loader once its object
		 * is also gone. Stale entries are therefore swept by any purge.
		 */
		boolean isManaged(ClassLoader classLoaderParam){
			ClassLoader classLoader = getClassLoader();
			if(classLoader != null){
				return (classLoader == classLoaderParam);
			  }else{
			    return (getObject() == null);
			  }
		}
	}
	
	private static final int MO_ResourceStatusListener = 0;
	private static final int MO_ResourceClient = 1;
	private static final int MO_UserEventListener = 2;
	
	Vector moResourceStatusListeners;
	Vector moResourceClients;
	Vector moUserEventListeners;

	/**
	 * Scans the classes on the call stack, nearest first, and returns the first one whose loader
	 * is non-null. It falls back to the thread context loader when creating the SecurityManager is
	 * refused or every class has a null loader.
	 */
	private static ClassLoader getContextClassLoader(){
        return (ClassLoader)AccessController.doPrivileged(new PrivilegedAction() {
        	public Object run(){
        		Class classes[] = null;
        		try{
        			classes = new SecurityManager(){
        				public Class[] getCallStack(){
        					return getClassContext();
        				}
        			}.getCallStack();
        		}catch(SecurityException securityException){
        		}
        		if(classes != null){
        			for(int i=0; i < classes.length; i++){
        				ClassLoader classLoader = classes[i].getClassLoader();
        				if(classLoader != null){
        					return classLoader;
        				}
        			}
        		}
        		return Thread.currentThread().getContextClassLoader(); 
        	}
        });
	}
	
	/**
	 * Registration is skipped when no loader is found. Identity duplicates are ignored, so each
	 * object has at most one entry per vector.
	 */
	private void addManagedObjectInternal(Vector managedObjects, Object obj){
		ClassLoader classLoader = getContextClassLoader();
		if(classLoader == null){
			return;
		}
		synchronized (managedObjects) {
			for(int i=0; i < managedObjects.size(); i++){
				ManagedObject mo = (ManagedObject)managedObjects.elementAt(i);
				if(mo.getObject() == obj){
					return;
				}
			}
			managedObjects.addElement(new ManagedObject(classLoader, obj));
		}
	}
	
	/**
	 * A null object, or a type outside the three tags, does nothing.
	 */
	private void addManagedObject(int type, Object obj){
		if(obj == null){
			return;
		}
		switch(type){
		case MO_ResourceStatusListener:
			addManagedObjectInternal(moResourceStatusListeners, obj);
			break;
		case MO_ResourceClient:
			addManagedObjectInternal(moResourceClients, obj);
			break;
		case MO_UserEventListener:
			addManagedObjectInternal(moUserEventListeners, obj);
			break;
		}
	}

	/**
	 * Removes only the first identity match, which is enough because adding never creates
	 * duplicates.
	 */
	private void removeManagedObjectInternal(Vector managedObjects, Object obj){
		synchronized (managedObjects) {
			for(int i=0; i < managedObjects.size(); i++){
				ManagedObject mo = (ManagedObject)managedObjects.elementAt(i);
				if(mo.getObject() == obj){
					managedObjects.removeElement(mo);
					return;
				}
			}
		}
	}
	
	private void removeManagedObject(int type, Object obj){
		if(obj == null){
			return;
		}
		switch(type){
		case MO_ResourceStatusListener:
			removeManagedObjectInternal(moResourceStatusListeners, obj);
			break;
		case MO_ResourceClient:
			removeManagedObjectInternal(moResourceClients, obj);
			break;
		case MO_UserEventListener:
			removeManagedObjectInternal(moUserEventListeners, obj);
			break;
		}
	}

	/**
	 * The registration holds its own copy of the name and events, so later changes to the caller's
	 * repository do not alter it.
	 */
	private UserEventRepository cloneRepository(UserEventRepository userRepos){
		UserEventRepository newUserRepos = new UserEventRepository(userRepos.getName());
		UserEvent userEvents[] = userRepos.getUserEvent();
		for(int i=0; i < userEvents.length; i++){
			newUserRepos.addUserEvent(userEvents[i]);
		}
		return newUserRepos;
	}
	
	/**
	 * Builds one event and enqueues a separate job for each status listener present at this
	 * moment. The lock stops the list changing while jobs are queued.
	 */
	private void invokeResourceStatusEvent(UserEventRepository userRepos, boolean available){
	  // Ignore event dispatching if the dispatch queue has been closed. The field is read once,
	  // since the disposer may null it meanwhile.
	  JobExecQueue queue = listenerDispatchQueue;
	  if(queue == null){
	      return;
	  }
	  
		ResourceStatusEvent event;
		if(available){
			event = new UserEventAvailableEvent(userRepos);
		}else{
			event = new UserEventUnavailableEvent(userRepos);
		}
		synchronized (resStatusListeners) {
			for(int i=0; i < resStatusListeners.size(); i++){
				ResourceStatusListener listener = (ResourceStatusListener)resStatusListeners.elementAt(i);
				queue.invokeJob(new ResourceStatusEventJob(listener, event));
			}
		}
	}

	private void invokeResourceStatusEvent(Vector userRepos, boolean available){
		if(userRepos != null){
	    	for(int i=0; i < userRepos.size(); i++){
	    		invokeResourceStatusEvent((UserEventRepository)userRepos.elementAt(i), available);
	    	}
	    }
	}
	
	/**
	 * When the exclusive table becomes empty, the exclusive owner is released. bCalledByUser is
	 * false during a class loader purge, which removes the managed entries itself.
	 */
	private void removeUserEventListenerInternal(UserEventListener listener, boolean bCalledByUser){
		if(listener == null){
	        throw new IllegalArgumentException("UserEventListener is null");
		}
		ResourceClient resClient = null;
		synchronized (listenersExclusive) {
			Vector userRepos = (Vector)listenersExclusive.remove(listener);
			if(listenersExclusive.isEmpty()){
				resClient = resClientExclusive;
				resClientExclusive = null;
				// This must run before the vector is cleared below, because the events are built
				// from its elements; clearing first would announce nothing.
				invokeResourceStatusEvent(userRepos, true);
			}
			if(userRepos != null){
				userRepos.removeAllElements();
			}
		}
		synchronized (listenersShared) {
			Vector userRepos = (Vector)listenersShared.remove(listener);
			if(userRepos != null){
				userRepos.removeAllElements();
			}
		}
		if(bCalledByUser){
			if(resClient != null){
				removeManagedObject(MO_ResourceClient, resClient);
			}
			removeManagedObject(MO_UserEventListener, listener);
		}
	}

	private void removeResourceStatusEventListenerInternal(ResourceStatusListener listener,
	boolean bCalledByUser){
		if(listener == null){
            throw new IllegalArgumentException("ResourceStatusListener null");
		}
		synchronized (resStatusListeners) {
			resStatusListeners.removeElement(listener);
		}
		if(bCalledByUser){
			removeManagedObject(MO_ResourceStatusListener, listener);
		}
	}

	/**
	 * Does nothing unless resClient is the current AWT owner. Availability of every held
	 * repository is announced before the list is emptied.
	 */
	private void removeExclusiveAccessToAWTEventInternal(ResourceClient resClient, boolean bCalledByUser){
		if(resClient == null){
            throw new IllegalArgumentException("ResourceClient is null");
		}
		if(resClientAWTExclusive == resClient){
			synchronized (reposAWTExclusive) {
				invokeResourceStatusEvent(reposAWTExclusive, true);
				reposAWTExclusive.removeAllElements();
			}
			resClientAWTExclusive = null;
			if(bCalledByUser){
				removeManagedObject(MO_ResourceClient, resClient);
			}
		}
	}

	/**
	 * Announces availability for every exclusive listener's repositories and then empties the
	 * table. Callers reset resClientExclusive themselves.
	 */
	private void cleanupListenersExclusive(){
		synchronized (listenersExclusive) {
			Enumeration elements = listenersExclusive.elements();
			while(elements.hasMoreElements()){
				Vector vectorUserEventRepos = (Vector)elements.nextElement();
				invokeResourceStatusEvent(vectorUserEventRepos, true);
				vectorUserEventRepos.removeAllElements();
			}
			listenersExclusive.clear();
		}
	}

	/**
	 * Matches are collected first and handled in a second pass, because removing entries while
	 * scanning would shift indices. For example, with entries A and B both from loader L, removing
	 * A at index 0 moves B to index 0, and the loop would go on to index 1 and skip B.
	 */
	void removeManagedObjectByClassLoaderInternal(ClassLoader classLoader, int type, 
	Vector managedObjects){
		synchronized (managedObjects) {
			Vector tempVector = new Vector();
			for(int i=0; i < managedObjects.size(); i++){
				ManagedObject mo = (ManagedObject)managedObjects.elementAt(i);
				if(mo.isManaged(classLoader)){
				  tempVector.addElement(mo);
				}
				
			}
			for(int i=0; i < tempVector.size(); i++){
				ManagedObject mo = (ManagedObject)tempVector.elementAt(i);
				Object obj = mo.getObject();
				// An object already collected has nothing left to remove; only its entry goes.
				if(obj == null){
					managedObjects.removeElement(mo);
					continue;
				}
				switch(type){
				case MO_ResourceStatusListener:
					removeResourceStatusEventListenerInternal((ResourceStatusListener)obj, false);
					break;
				case MO_ResourceClient:
					ResourceClient resClient = (ResourceClient)obj;
					// One client may own exclusive user events, the AWT repositories, or both, so
					// each kind of ownership is checked and released.
					if(resClientExclusive == resClient){
						cleanupListenersExclusive();
						resClientExclusive = null;
					}
					removeExclusiveAccessToAWTEventInternal(resClient, false);
					break;
				case MO_UserEventListener:
					removeUserEventListenerInternal((UserEventListener)obj, false);
					break;
				}
				// The entry is removed here because the internal calls above were passed false.
				managedObjects.removeElement(mo);
			}
			tempVector.removeAllElements();
		}
	}

	/**
	 * Status listeners are purged first, so the availability events caused by releasing this
	 * loader's clients are not queued to that loader's own listeners.
	 */
	void removeManagedObjectByClassLoader(ClassLoader classLoader){
		removeManagedObjectByClassLoaderInternal(classLoader, MO_ResourceStatusListener, moResourceStatusListeners);
		removeManagedObjectByClassLoaderInternal(classLoader, MO_ResourceClient, moResourceClients);
		removeManagedObjectByClassLoaderInternal(classLoader, MO_UserEventListener, moUserEventListeners);
	}
	/* --------------------- Managed Objects support ----------------------- */

	protected EventManager(){
    // The queue must be started before any registration can queue a status event.
    listenerDispatchQueue.init();
		GimletDisposer.addDisposable(new EventManagerDisposable());
		listenersShared = new Hashtable();
		listenersExclusive = new Hashtable();
		reposAWTExclusive = new Vector();
		resStatusListeners = new Vector();
		moResourceStatusListeners = new Vector();
		moResourceClients = new Vector();
		moUserEventListeners = new Vector();
	}
	
	/**
	 * Synchronized so only one instance is ever built. The instance is a DVBEventManagerImpl wired
	 * to a proxy that exposes this manager's package-level state.
	 */
	public static synchronized EventManager getInstance() {
		if (singleton == null) {
			final DVBEventManagerImpl eventManager = new DVBEventManagerImpl();
			eventManager.setDVBEventManagerProxy(new DVBEventManagerProxyImpl(eventManager));
			singleton = eventManager;
		}
		return singleton;
	}

	/**
	 *
	 *For the given resource client, will register the given listener and repository,
	 *and request/obtain exclusive access to the user events contained in the specified repository.
	 *Second call to this method with the same listener object will just add/append the user events.
	 *rc.requestRelease(ur, null) will be called.
	 */
	public boolean addUserEventListener(UserEventListener listener, ResourceClient resClient,
	UserEventRepository userRepos) {
		if(listener == null){
            throw new IllegalArgumentException("UserEventListener is null");
		}
		if(resClient == null){
            throw new IllegalArgumentException("ResourceClient is null");
		}
		if(userRepos == null){
            throw new IllegalArgumentException("UserEventRepository is null");
		}
		// A client that holds the AWT repositories cannot also take exclusive user events.
		if(resClientAWTExclusive == resClient){
			return false;
		}
		if((resClientExclusive != null) && (resClientExclusive != resClient)){
			// If the current owner refuses, nothing changes and false is returned. If it agrees,
			// all its exclusive listeners are dropped and their events announced as available.
			if(resClientExclusive.requestRelease(userRepos, null)) {
				cleanupListenersExclusive();
				removeManagedObject(MO_ResourceClient, resClientExclusive);
			}else{
				return false;
			}
		}
		UserEventRepository newUserRepos = cloneRepository(userRepos);
		newUserRepos.setClient(resClient);
		boolean bAddManagedObject = false;
		synchronized (listenersExclusive) {
			Vector vectorUserEventRepos = (Vector)listenersExclusive.get(listener);
			if(vectorUserEventRepos == null){
  			vectorUserEventRepos = new Vector();
			}
			if(!vectorUserEventRepos.contains(newUserRepos)){
				vectorUserEventRepos.addElement(newUserRepos);
			}
			// A managed entry is recorded only the first time this listener is registered.
			bAddManagedObject = !listenersExclusive.containsKey(listener);
			listenersExclusive.put(listener, vectorUserEventRepos);
		}
		// The unavailable event goes out only when ownership changes. A repeat call by the current
		// owner just appends events without any announcement.
		if(resClientExclusive != resClient){
			resClientExclusive = resClient;
			addManagedObject(MO_ResourceClient, resClient);
			invokeResourceStatusEvent(newUserRepos, false);
		}
		if(bAddManagedObject){
			addManagedObject(MO_UserEventListener, listener);
		}
		return true;
	}

	/**
	 *
	 *Registers the given listener and repository as sharing the user events contained
	 *in the specified repository. Second call to this method with the same listener object will
	 *just add/append the user events.
	 */
	public void addUserEventListener(UserEventListener listener, UserEventRepository userRepos) {
		if(listener == null){
            throw new IllegalArgumentException("UserEventListener is null");
		}
		if(userRepos == null){
            throw new IllegalArgumentException("UserEventRepository is null");
		}
		// Shared registration has no owner, so no status events are sent and no release is
		// requested.
		UserEventRepository newUserRepos = cloneRepository(userRepos);
		boolean bAddManagedObject = false;
		synchronized (listenersShared) {
			Vector vectorUserEventRepos = (Vector)listenersShared.get(listener);
			if(vectorUserEventRepos == null){
  			vectorUserEventRepos = new Vector();
			}
			if(!vectorUserEventRepos.contains(newUserRepos)){
				vectorUserEventRepos.addElement(newUserRepos);
			}
			bAddManagedObject = !listenersShared.containsKey(listener);
			listenersShared.put(listener, vectorUserEventRepos);
		}
		if(bAddManagedObject){
			addManagedObject(MO_UserEventListener, listener);
		}
	}

	/**
	 *
	 *Removes the listener. When no exclusive listener remains, its user events become available
	 *again and a UserEventAvailableEvent is generated for each of its repositories.
	 */
	public void removeUserEventListener(UserEventListener listener) {
		removeUserEventListenerInternal(listener, true);
	}

	/**
	 *
	 *Gives this resource client exclusive access to AWT UserEvents contained in the given user repository.
	 */
	public boolean addExclusiveAccessToAWTEvent(ResourceClient resClient, UserEventRepository userRepos) {
		if(resClient == null){
            throw new IllegalArgumentException("ResourceClient is null");
		}
		if(userRepos == null){
            throw new IllegalArgumentException("UserEventRepository is null");
		}
		// Mirrors the exclusive user event rule: a client holding exclusive user events is
		// refused.
		if(resClientExclusive == resClient){
			return false;
		}
		if((resClientAWTExclusive != null) && (resClientAWTExclusive != resClient)){
			if(resClientAWTExclusive.requestRelease(userRepos, null)){
				synchronized (reposAWTExclusive) {
					invokeResourceStatusEvent(reposAWTExclusive, true);
					reposAWTExclusive.removeAllElements();
				}
				removeManagedObject(MO_ResourceClient, resClientAWTExclusive);
			}else{
				return false;
			}
		}
		UserEventRepository newUserRepos = cloneRepository(userRepos);
		newUserRepos.setClient(resClient);
		synchronized (reposAWTExclusive) {
			if(!reposAWTExclusive.contains(newUserRepos)){
				reposAWTExclusive.addElement(newUserRepos);
			}
		}
		if(resClientAWTExclusive != resClient){
			resClientAWTExclusive = resClient;
			addManagedObject(MO_ResourceClient, resClient);
			invokeResourceStatusEvent(newUserRepos, false);
		}
		return true;
	}

	public void removeExclusiveAccessToAWTEvent(ResourceClient resClient) {
		removeExclusiveAccessToAWTEventInternal(resClient, true);
	}

	/**
	 *
	 *Adds the given listener to the list of recipients that will be notified when a resource has
	 *become available or is no longer available. Either one of the
	 *UserEventAvailableEvent or UserEventUnavailableEvent classes are sent to listening objects
	 *implementing ResourceStatusListener.
	 */
	public void addResourceStatusEventListener(ResourceStatusListener listener) {
		if(listener == null){
            throw new IllegalArgumentException("ResourceStatusListener null");
		}
		boolean bAddManagedObject = false;
		synchronized (resStatusListeners) {
			// Uses equals, so adding the same listener twice keeps one entry and one managed
			// record.
			if(!resStatusListeners.contains(listener)){
				resStatusListeners.addElement(listener);
				bAddManagedObject = true;
			}
		}
		if(bAddManagedObject){
			addManagedObject(MO_ResourceStatusListener, listener);
		}
	}

	/**
	 *
	 *Removes the given listener from the list of recipients that will be notified when a resource
	 *has become available or is no longer available.
	 */
	public void removeResourceStatusEventListener(ResourceStatusListener listener) {
		removeResourceStatusEventListenerInternal(listener, true);
	}
}
