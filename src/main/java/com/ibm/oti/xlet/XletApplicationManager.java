package com.ibm.oti.xlet;

import com.ibm.oti.awt.MessageStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.microedition.xlet.Xlet;

/**
 *
 * Xlet Application Manager.  
 * <P>XletApplicationManager is the main class of the Xlet Sample Application. 
 * It creates the user interface, manages Xlet creation/deletion, and maintains
 * a collection of active Xlet Applications.  It notifies registered listeners 
 * of changes to the Xlet Applications and provides methods that a controlling 
 * program can call to load a new Xlet Application or remove one.</P>
 * 
**/
public class XletApplicationManager {

	/**
	 * Collection of Xlet Applications.
	 */
    private Vector xletApps = new Vector();
    
	/**
	 * Frame represents the GUI window in which the Xlet Applications are shown.
	 */
    private static XletApplicationManagerFrame frame = null;

    /** The list of listeners for changes to the state of Xlets (classes implementing the interface XletListener) */
    private Vector listeners = new Vector();

	/**
	 * Initialize the XletApplicationManager (the main user interface)
	 */
    public void init(String[] xlets) {
		// Arguments are parsed before any window exists, so a usage error ends the process before
		// the frame is shown.
		Vector setup = getInitialXlets(xlets);	
		// The frame must exist before any Xlet is created: it registers as a listener in its
		// constructor, and its xletAdded puts each Xlet's container into the card area.
		initializeUI();
		XletApplication app = null;
		try {
			for (int i = 0; i < setup.size(); i++) {
				app = (XletApplication) setup.elementAt(i);	
				// createXlet has to run before initXlet, since it loads the class, binds the Xlet
				// to the application and adds it to the list.
				createXlet(app);
				app.initXlet();
				app.startXlet();
				// xletAdded has already shown the card. Focusing it again here would race with the
				// Xlet, which takes focus in its startXlet on its own thread.
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace(); 
			// The first failure ends the loop, so only the Xlet whose step failed is destroyed and
			// later entries are never created.
			app.destroyXlet(true);
		}
	}

	/**
	 * Process the command line arguments and determine the
	 * Xlets and associated arguments to start up during initialization.
	 *
	 * @return A Vector of XletApplication objects representing 
	 *		the set of Xlets and arguments to be invoked.
	 */
	protected Vector getInitialXlets(String[] initialXlets) {
		
		String name = "";
		String path = "";
		// Set afresh for each entry, so an entry with no -args: gets an empty array.
		String[] args = new String[0];
		String arg = null;
		Vector vxlets = new Vector();
		
		// check if any arguments
		if (initialXlets == null || initialXlets.length == 0) {
			// With no arguments no Xlets are listed, but init still opens the empty frame.
			return vxlets;
		}
		
		// process arguments
		if (initialXlets[0].startsWith("-name:")) {
	
			// process command line arguments
			int ii = 0;
			// Each pass consumes one "-name: -path: [-args: ...]" group. Every pass either
			// advances ii or exits through usageError, so the loop ends.
			do {	
				// get name
	    		if (initialXlets[ii].startsWith("-name:")) {
		    		// The keyword prefix is 6 characters, e.g. "-name:Foo" gives "Foo".
		    		name = initialXlets[ii++].substring(6);
				} 
				else {
					// usageError exits the process and never returns, so parsing does not continue
					// past a missing keyword.
					usageError(MessageStrings.getFormattedString("BBAWTXLET_MISSING_KEYWORD", "name"));
				}
				
				// get path			
		    	if (ii < initialXlets.length && initialXlets[ii].startsWith("-path:")) {
		    		path = initialXlets[ii++].substring(6);
				} 
				else {
					usageError(MessageStrings.getFormattedString("BBAWTXLET_MISSING_KEYWORD", "path"));
				}		
			
					// get arg					
				args = new String[0];
				if (ii < initialXlets.length && initialXlets[ii].startsWith("-args:")) {
					// Every argument up to the next "-name:" belongs to this Xlet, e.g. "-args:a"
					// "b" gives {"a","b"}, and "-args:" "b" gives {"b"}.
					Vector vargs = new Vector();	
					if (initialXlets[ii].substring(6).length() > 0) {
						vargs.add(initialXlets[ii].substring(6));
					} 
					ii++;
					while (ii < initialXlets.length) {
						if (initialXlets[ii].startsWith("-name:")) {
							break;
						} 
						else {
							vargs.add(initialXlets[ii++]);
						}
					}
					args = (String[]) vargs.toArray(new String[vargs.size()]); 
				}

				// add the xlet to the list
				vxlets.add(new XletApplication(name, path, args));	
			} while (ii < initialXlets.length);
		}			
	
		// get xlets from the file
		else if (initialXlets[0].startsWith("-filename:")) {
			BufferedReader in = null;
			String line = null;
			// The prefix "-filename:" is 10 characters. Only the first command line argument is
			// read in this mode.
			String filename = initialXlets[0].substring(10);
			if (filename.length() == 0) {
				usageError(MessageStrings.getFormattedString("BBAWTXLET_EMPTY_KEYWORD", "filename"));
			}
			try {
				in = new BufferedReader(new FileReader(filename));
			} 
			catch (FileNotFoundException ex) {
				usageError(MessageStrings.getFormattedString("BBAWTXLET_ERROR_KEYWORD", new Object[] { "filename", filename }));
			}
			try {
				// A read error is reported and treated like end of file.
				line = in.readLine();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			// Each line describes one Xlet, "-name:X -path:Y [-args:a b]", split on whitespace.
			while (line != null) {
				StringTokenizer st = new StringTokenizer(line);
				args = new String[0];
	
				// if 0 var passed, st.hasMoreTokens() will be false
				if (st.hasMoreTokens()) {
					arg = st.nextToken();
					if (arg.startsWith("-name:")) {
						name = arg.substring(6);
					} 
					else {
						usageError(MessageStrings.getFormattedString("BBAWTXLET_MISSING_KEYWORD", "name"));
					}
				}
				if (st.hasMoreTokens()) {
					arg = st.nextToken();
					if (arg.startsWith("-path:")) {
						path = arg.substring(6);
					} 
					else {
						usageError(MessageStrings.getFormattedString("BBAWTXLET_MISSING_KEYWORD", "path"));
					}
				}
				if (st.hasMoreTokens()) {
					arg = st.nextToken();
					if (arg.startsWith("-args:")) {
						Vector vargs = new Vector();
						if (arg.substring(6).length() > 0) {
							vargs.add(arg.substring(6));
						}
						while (st.hasMoreTokens()) {
							vargs.add(st.nextToken());
						}
						args = (String[]) vargs.toArray(new String[vargs.size()]); 
					}			
				}
	
				// A line of only spaces or tabs is skipped like an empty one.
				if (line.trim().length() > 0) {
					vxlets.add(new XletApplication(name, path, args));
				}
				try {
					line = in.readLine();
				} 
				catch (IOException ex) {
					ex.printStackTrace();
					line = null;
				}	
			}
			try {
				in.close();
			} 
			catch (IOException ex) {}
		}
		else {
			// The first argument starts with neither "-name:" nor "-filename:".
			usageError(MessageStrings.getString("BBAWTXLET_INVALID_ARGUMENTS"));
		}
		return vxlets;
	}

	/**
	 * Initialize the frame (GUI Window) in which the XletApplications are shown
	 */
	protected void initializeUI() {
		// The frame is static, so every manager in this VM shares the one created first.
		if (frame == null) {
			frame = new XletApplicationManagerFrame(this);
			frame.initialize();
		}
	}

	/**
	 * Create a new Xlet Application. 
	 */
    public void createXlet(XletApplication app) throws Exception {
        Class xletClass;
		URL[] urls = getURLs(app.getPath());

		// A null parent means only bootstrap classes are visible besides the given URLs. Each Xlet
		// gets its own loader, so the same class name from two paths loads as two separate
		// classes.
		ClassLoader cl = new URLClassLoader(urls, null);
		app.setClassLoader(cl);
		Xlet curXlet;

		try {

			try {
	  		    xletClass = cl.loadClass(app.getName());
			} 
			catch (ClassNotFoundException ex){
				throw new RuntimeException("Error creating Xlet: can not find Class '" + app.getName() + "'. " + ex.toString());
			}
			
			curXlet = (Xlet) xletClass.newInstance();
		} catch (Throwable ex) {
			// Any failure to load or instantiate reaches the caller as a RuntimeException.
			throw new RuntimeException("Error creating Xlet '" + app.getName() + "':" + ex.toString());
		}
		// Binding must come before adding and notifying, because listeners such as the frame call
		// getContainer and getName on the new application.
		app.bind(curXlet, this);
		xletApps.add(app);
		notifyXletAdded(app);
    }

	/**
	 * Remove the Xlet Application 
	 */
	public void removeXlet(XletApplication a) {
		// The successor has to be found while the Xlet is still in the list. For the only Xlet it
		// is the Xlet itself.
		XletApplication next = getNextXlet(a);
		xletApps.remove(a);
		notifyXletRemoved(a, next);
	}

	/**
	 * Construct an array of URLs to represent the specified path
	 */
	protected URL[] getURLs(String path) {	

		// Entries are split on the platform path separator. Each entry is tried as a URL first and
		// otherwise as a local file.
		StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
		Vector paths = new Vector();
		URL p;
		File nextFile;
		
		while (st.hasMoreTokens()) {
			p = null;
			String e = st.nextToken();
			try {
				p = new URL(e);
			} 
			catch (MalformedURLException ex) {
				nextFile = new File(e);
				if (!nextFile.exists()) {
					// Entries naming files that do not exist are dropped.
					continue;
				}
				String name = "";
				try {
					name = nextFile.getCanonicalPath();
				} 
				catch (IOException io) {}
				// Backslashes become slashes so a Windows path forms a valid file URL path.
				name = name.replace('\\', '/');
				// URLClassLoader treats a URL ending in "/" as a directory and any other URL as a
				// JAR file.
				if (nextFile.isDirectory() && !name.endsWith("/")) {
					name = name.concat("/");
				}
				try {
					p = new URL("file", "", name);
				} 
				catch (MalformedURLException ioe) {}
			}
			if (p != null) {
				paths.add(p);
			}
		}
		// This may be empty. The loader then sees only bootstrap classes.
		return (URL[]) paths.toArray(new URL[paths.size()]);
	}

	/**
	 * Access the Frame which is the root GUI 
	 * interface for the XletApplicationManager
	 */
	public XletApplicationManagerFrame getFrame() {
		return frame;
	}

	public Enumeration getXlets() {
		return xletApps.elements();
	}

	/**
	 * Get the state of the list of XletApplications.  If the list is empty, no XletApplications have 
	 * been created (added to the list)
	 * @return true if there is at least one Xlet Application on the list and false otherwise.
	 */
	public boolean hasXlets() {
		return !xletApps.isEmpty();
	}
	
	/**
	 * Returns the Xlet Application following the given one in the list of Xlets,
	 * wrapping around to the first one at the end of the list.
	 */
	protected XletApplication getNextXlet(XletApplication fromApp) {
		if (xletApps.isEmpty()) {
			return null;
		}
		// An app not in the list gives index -1 + 1 = 0, the first Xlet. The last Xlet wraps
		// around to the first.
		int i = xletApps.indexOf(fromApp) + 1;
		if (i >= xletApps.size()) {
			return (XletApplication) xletApps.get(0);
		} 
		else {
			return (XletApplication) xletApps.get(i);
		}
	}

	/**
	 * Add an XletListener to the Xlet Application Manager.  
	 * Listeners are notified of Xlets being added or removed and of state changes.
	 *
	 * @param listener The object that implements XletListener.
	 */
	public void addXletListener(XletListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove an XletListener from the Xlet Application Manager.  
	 * @param listener The object that implements XletListener.
	 */
	public void removeXletListener(XletListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify all registered Xlet state listeners that an Xlet has been added to the list of current Xlets.
	 * @param app The Xlet Application that was added to the collection of current Xlet Applications.
	 */
	protected void notifyXletAdded(XletApplication app) {
		// Listeners run in registration order on the caller's thread. An exception from one skips
		// the rest.
		for (int i = 0; i < listeners.size(); i++) {
			((XletListener) listeners.elementAt(i)).xletAdded(app);
		}
	}

	/**
	 * Notify all registered Xlet state listeners that an Xlet has been removed from the list of current Xlets.
	 * @param app The Xlet Application that was removed from the collection of current Xlet Applications.
	 * @param next The next Xlet that the focus should be set to.
	 */
	protected void notifyXletRemoved(XletApplication app, XletApplication next) {
		for (int i = 0; i < listeners.size(); i++) {
			((XletListener) listeners.elementAt(i)).xletRemoved(app, next);
		}
	}

	/**
	 * Notify all registered Xlet state listeners that an Xlet has had a change in state
	 * @param app The Xlet Application that has a change in state of the collection of current Xlet Applications.
	 * @param state The new state of the Xlet Application/Xlet object embedded in that Application object.
	 */
	public void notifyXletStateChange(XletApplication app, XletState state) {
		for (int i = 0; i < listeners.size(); i++) {
			((XletListener) listeners.elementAt(i)).xletStateChanged(app, state);
		}
	}

	/**
	 * Create a new Xlet Application object and construct the Xlet associated with
	 * the name, path and arguments.
	 *
	 * @param name The class name of the Xlet
	 * @param path The path used to search for the class file of the Xlet 
	 * @param args The array of Xlet arguments
	 * @return the Xlet Application, or null if an error occurs during construction.
	 * @exception ClassNotFoundException if thrown while creating the Xlet.
	 */
	public XletApplication loadXlet(String name, String path, String[] args) throws ClassNotFoundException {
		
		XletApplication app = new XletApplication(name, path, args);
		try {			
			createXlet(app);
		} 
		catch (ClassNotFoundException ex) {
			throw ex;
		} 
		catch (Exception ex) {
			return null;
		}
		return app;
	}

	public static void main(String[] args) {
		new XletApplicationManager().init(args);
	}

	/**
	 * Prints the message and the usage text to standard error, then exits with status -1. It never
	 * returns.
	 */
	protected static void usageError(String usageError) {
		StringBuffer err = new StringBuffer();
		err.append(MessageStrings.getFormattedString("BBAWTXLET_USAGE_ERROR", usageError));
		err.append("\n").append(MessageStrings.getString("BBAWTXLET_USAGE"));
		err.append("\n\tXletApplicationManager {");
		err.append("\n\t\t-name: -path: [-args:] [-name: -path: [-args:]]...");  
		err.append("\n\t\t| -filename: }");
		err.append("\n\n\t").append(MessageStrings.getString("BBAWTXLET_WHERE"));
		err.append("\n\t\t").append(MessageStrings.getString("BBAWTXLET_REPEATED"));
		err.append("\n\t\t\t-name:  = ").append(MessageStrings.getString("BBAWTXLET_NAME_DESC"));
		err.append("\n\t\t\t-path:  = ").append(MessageStrings.getString("BBAWTXLET_PATH_DESC"));
		err.append("\n\t\t\t-args:  = ").append(MessageStrings.getString("BBAWTXLET_ARGS_DESC"));
		err.append("\n\n\t\t-filename:  ").append(MessageStrings.getString("BBAWTXLET_FILENAME_DESC"));
		err.append("\n\t\t\t").append(MessageStrings.getString("BBAWTXLET_FILE_CONTENT"));
		err.append("\n\t\t\t\t[-name: -path: [-args:]");
		System.err.println(err.toString());
		System.exit(-1);
	}

}
