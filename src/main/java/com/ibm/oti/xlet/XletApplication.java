package com.ibm.oti.xlet;

import java.awt.Container;
import java.util.Hashtable;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;

/**
 * XletApplication instances allow you to control an Xlet and to check its state.
 * Each active XletApplication maintains its own container to contain the
 * Xlet's GUI components.
 */
public class XletApplication 
implements XletContext  
{
	//
	// Immutable attributes --- 
	//
	// cheap lookup
	private String name;
	
	// xlet classpath
	private String path;
	
	// Xlet instance
	private Xlet xlet;
		
	//
	// Mutable runtime attributes
	//
	// cached container
	private Container xletContainer;
			
	// actually runs xlet instance
	private XletCommandDispatcher commandDispatcher;
		
	// xlet's classloader
	private ClassLoader xletClassLoader;
		
	// unbounded queue for async commands
	private XletCommandPipe asyncCommandPipe;
		
	// the Xlet state
	private XletState xletState;

	// Properties: simple key/value set
	private Hashtable properties = new Hashtable();
	
	// Xlet application manager -- controlling owner
	private XletApplicationManager applicationManager;

	
	/**
	 * Xlet application constructor. Sets ivar values and adds the Xlet arguments to the
	 * properties hashtable.
	 * @param name The Xlet name.
	 * @param path The Xlet path.
	 * @param xletProperties The Xlet arguments.
	 */
	public XletApplication(String name, String path, String[] xletProperties) {
		// xletProperties must not be null, because Hashtable rejects null values and the put below
		// would throw NullPointerException. name is also used for the dispatcher's thread group,
		// its thread name and the container.
		this.name = name;
		this.path = path;
		
		// Add our properties to the hashtable.
		properties.put(ARGS,xletProperties);	
	}


	/**
	 * Returns the state of the application.
	 * @return The application state.
	 */
	public XletState getXletState() {
		// Returns null until bind() has been called.
		return xletState;
	}
	
	
	/**
	 * Sets the specified XletState and returns the previous state.
	 * This method is synchronized.
	 * @param newState The new application state.
	 * @return The previous state.
	 */
	public synchronized XletState setXletState(XletState newState) {
		// save previous state and return it
		XletState prevState = xletState;

		// Setting the current state again is a no-op and does not notify the manager.
		if (prevState != newState) {
			// Set state first so it is already current when the manager is notified.
			this.xletState = newState;
			// The manager is called while this object's lock is held, so concurrent setXletState
			// calls wait until it returns. applicationManager is only set by bind().
			applicationManager.notifyXletStateChange(this, newState);
		}
		return prevState;
	}
	

	/**
	 * Returns the Xlet name.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</b>
	 * @return The Xlet name.
	 */
	public String getName() {
		return name;
	}
	

	/**
	 * Returns the Xlet path. <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</b>
	 * @return The Xlet path.
	 */
	public String getPath() {
		return path;
	}
	
	
	/**
	 * Constructs and sets up the command pipe and the Xlet dispatcher.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 * @param xlet The Xlet to bind
	 * @param applicationManager The master object that created this object.
	 */
	public void bind(Xlet xlet, XletApplicationManager applicationManager) {
		// bind() must run before any command, state or container method. Until then the pipe,
		// dispatcher, state and manager are null, and those calls throw NullPointerException.
		this.xletState = XletState.start();
		this.xlet = xlet;
		this.applicationManager = applicationManager;
		
		// create the task stuff 
		asyncCommandPipe = new XletCommandPipe();
		// The dispatcher receives the same pipe that the command methods write to, so commands
		// reach it in the order written.
		commandDispatcher = new XletCommandDispatcher(xlet, this, asyncCommandPipe);	
	}
	

	/**
	 * Run the XletCommandDispatcher. The dispatcher executes user code and handles
	 * the lifecycle states of the Xlet. It maintains a pipeline of commands from the
	 * Xlet application to tell the dispatcher what to do.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
	public void initXlet() {
		// fire up the asynchronous dispatcher in its own thread
		// within a thread group of name
		new Thread(new ThreadGroup(name)
		, commandDispatcher, "Xlet Dispatcher Thread - " + name).start();
		// And set the next command to initXlet.
		asyncCommandPipe.writeCommand(XletCommandPipe.XLET_INIT);
	}


	/**
	 * Set the next command to be executed to startXlet.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
	public void startXlet() {
		// Set the command to start the Xlet.
		asyncCommandPipe.writeCommand(XletCommandPipe.XLET_START);
	}
	
	
	/**
	 * Set the next command to be executed to pauseXlet.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
	public void pauseXlet() {
		// Set the command to pause the Xlet.
		asyncCommandPipe.writeCommand(XletCommandPipe.XLET_PAUSE);
	}
	
	
	/**
	 * Set the next command to be executed to destroyXlet with the unconditional boolean.
	 * @param unconditional Flag whether the destroy will be unconditional or a result a user request.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
	public void destroyXlet(boolean unconditional) {
		// All done, time to tear down the Xlet.
		if (unconditional) {
			asyncCommandPipe.writeCommand(XletCommandPipe.XLET_DESTROY_UNCONDITIONAL);
		}
		// May be vetoed.
		else {
			asyncCommandPipe.writeCommand(XletCommandPipe.XLET_DESTROY);
		}
	}
	
	
  	/**
  	 * Returns the requested property value, if such exists; otherwise, returns {@code null}. 
  	 * @param key Key for the property value to be returned.
  	 * @exception java.lang.NullPointerException Property key is {@code null}.
  	 * @exception java.lang.IllegalArgumentException Property key is a {@code String} of length zero.
  	 * @return Property value object, if such exists; otherwise, {@code null}.
  	 */
	public Object getXletProperty(String key) {
		// Throw NullPointerException as per specified in javax.microedition.xlet.
		if (key == null) {
			throw new NullPointerException();
		}	
		// Throw IllegalArgumentException as per method description in javax.microedition.xlet.
		if (key.length() == 0) {
			throw new IllegalArgumentException();
		}	
		// Unknown keys return null. The only key ever stored is "javax.microedition.xlet.args",
		// whose value is the array given to the constructor.
		return properties.get(key);
	}
	

	/**
	 * It is invoked from the Xlet, when it has made a temporary pause, after it
	 * has received a pauseXlet.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
    public void notifyPaused() {
    	// Let the state machine know the Xlet thinks it's paused.
    	xletState.eventXletCalledNotifyPaused(this);
    }
  	
  	
    /**
	 * Called when the xlet asks to resume; a paused xlet is started again.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
   	public void resumeRequest() {
    	// Start the Xlet back up again.
 		if (xletState == XletState.XLET_STATE_PAUSED) {
    		// Only a paused xlet is restarted. In any other state the request is ignored.
    		startXlet();
    	}
    }
 
   	/**
	 * Xlets can call this method to tell us they have destroyed themselves.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 */
	    public void notifyDestroyed() {
	    	// This fails with NullPointerException if called before bind(), since xletState is
	    	// still null.
	    	xletState.eventXletCalledNotifyDestroyed(this);
	    }

	    
	/**
	 * Get the container.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 * @return The Xlet container.
	 * @throws javax.microedition.xlet.UnavailableContainerException If the container is not available.
	 */
	public java.awt.Container getContainer() throws UnavailableContainerException {
		if (xletContainer == null) {
			// The container is created lazily and cached.
			xletContainer = applicationManager.getFrame().createXletContainer(name);
		}
		// Every call hides the container, including the cached one, so a container already shown
		// becomes hidden again.
		xletContainer.setVisible(false);
		return xletContainer;
	}


	/**
	 * Allows the XletApplicationManager to retrieve the Xlet application class loader.
	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
	 * return ClassLoader for the Xlet application.
	 */	
  	public ClassLoader getClassLoader() {
		// Returns null until setClassLoader is called. That setter is package-private.
		return xletClassLoader;
	}  
	
  	  	
  	/**
  	 * Sets the class loader for this Xlet.
  	 * <p><b>This method is not part of any interface that Xlet developers or 
	 * implementers should be exposed to and is only used internally to XletPlayer.</p>
  	 * @param xletClassLoader The class loader for this Xlet
  	 */
  	void setClassLoader(ClassLoader xletClassLoader) {
  		this.xletClassLoader = xletClassLoader;
  	}
}
