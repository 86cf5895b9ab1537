package com.ibm.oti.xlet;

import com.ibm.oti.awt.MessageStrings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.microedition.xlet.UnavailableContainerException;

/**
 * Frame (Window) for the XletApplicationManager main GUI.  
 * A window which contains an area where the containers of the Xlets are shown,
 * one at a time.
 **/

public class XletApplicationManagerFrame extends Frame implements XletListener {

    protected Container xletContainerArea;

	protected CardLayout xletContainerLayout;

	protected XletApplicationManager manager;

	protected XletApplication currentXlet;

	/**
	 * The screen size is read once, when the frame is constructed.
	 */
	Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

	public XletApplicationManagerFrame(XletApplicationManager manager) {
		this.manager = manager;
		setTitle(MessageStrings.getString("BBAWTXLET_FRAMETITLE")); 
		setLayout(new BorderLayout());
		// The frame covers the whole screen, anchored at the top left corner.
		setSize(screenDimension.width, screenDimension.height);
		setLocation(0,0);		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				Window wnd = we.getWindow();
				if (wnd != null) {
					// Closing only disposes the window. It neither exits the VM nor destroys the
					// Xlets.
					wnd.dispose();
				}
			}
			public void windowClosed(WindowEvent we) {
			}
		});

		//Register this frame as a listener for Xlets being added, removed 
		//or changing state.
		this.manager.addXletListener(this);		

		xletContainerLayout = new CardLayout();
		xletContainerArea = new Container();
		xletContainerArea.setLayout(xletContainerLayout);
		add(xletContainerArea, BorderLayout.CENTER);
	}

	/**
	 * Displays the main frame of the user interface
	 */
	public void initialize() {
		//Shows the frame
		setVisible(true);
		xletContainerArea.requestFocus();
	}


	public void xletAdded(XletApplication app) {
		try {
			// The Xlet name is the card key that setXletFocus later passes to show().
			xletContainerArea.add(app.getContainer(), app.getName());
		}catch(UnavailableContainerException e) {
			throw new RuntimeException(e.toString());
		}
		setXletFocus(app);
	}


	public void xletRemoved(XletApplication app, XletApplication next) {
		// Focus moves to the successor before the container is taken out. When this is the only
		// Xlet, next is the removed app itself.
		setXletFocus(next);
		try {
			xletContainerArea.remove(app.getContainer());
		}catch(UnavailableContainerException e) {
			throw new RuntimeException(e.toString());
		}
	}


	public void xletStateChanged(XletApplication app, XletState newState) {
	}

	/**
	 * Makes the given Xlet current and shows its container.
	 */
	public void setXletFocus(XletApplication xletApp) {
		setCurrentXlet(xletApp);
		xletContainerLayout.show(xletContainerArea, xletApp.getName());
		xletContainerArea.requestFocus();
	}
	
	protected XletApplication getCurrentXlet() {
		return currentXlet;
	}
	
	public void setCurrentXlet(XletApplication xlet) {
		currentXlet = xlet;
	}

	public Container createXletContainer(String name) {
		Container cnt = new Container();
        // The new container takes the area's size at call time, which is zero until the frame has
        // been laid out.
        cnt.setSize(xletContainerArea.getSize());
		return cnt;
	}
}
