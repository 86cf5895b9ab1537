/*
 * Turns native Gimlet events for one window into AWT events posted on the system event queue,
 * answering true when something was posted. Key events go to the window's focus owner, except that
 * releasing Escape or Cancel posts WINDOW_CLOSING instead. Pointer events are routed to the
 * component under the pointer, with coordinates made relative to that component. The handler also
 * synthesizes enter, exit and click events, and it keeps the last entered component and any
 * pending press in fields between calls.
 */
package java.awt;

import com.ibm.oti.pbpui.awt.impl.AWTEventManagerProxy;
import com.ibm.oti.pbpui.jni.GimletEvent;
import com.ibm.oti.pbpui.jni.GimletKeyEventParam;
import com.ibm.oti.pbpui.jni.GimletPointEventParam;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

// Forwards native Gimlet events for a window to the AWT event queue
class AWTEventManagerProxyImpl implements AWTEventManagerProxy {
	EventQueue awtEventQueue;
	Window window;
	/**
	 * Component that last received MOUSE_ENTERED; null until the first pointer event.
	 */
	Component mouseEnteredComp;
	/**
	 * True between a press and the release that may turn it into a click; pPressed holds that
	 * press point in the pressed component's coordinates.
	 */
	boolean fClicked;
	Point pPressed;

	AWTEventManagerProxyImpl (Window window)
    {
		this.window = window;
        fClicked = false;
        pPressed = new Point();
        awtEventQueue = Component.tkimpl.getSystemEventQueueImpl();
    }

	private void handleMouseEnterExitEvent (Component comp, Point relative, int modifier)
	/** Posts MOUSE_EXITED and MOUSE_ENTERED events when the pointer moves to another component */
	{
		// Identity check: further events on the same component post nothing here.
		if (mouseEnteredComp != comp)
		{
			if (mouseEnteredComp != null)
			{
				// The exit event reuses the coordinates computed for the newly entered component.
				MouseEvent mouseExitEvent = new MouseEvent(mouseEnteredComp, MouseEvent.MOUSE_EXITED,
						System.currentTimeMillis(), modifier, relative.x, relative.y, 0, false);
				awtEventQueue.postEvent(mouseExitEvent);
			}
			MouseEvent mouseEnterEvent = new MouseEvent(comp, MouseEvent.MOUSE_ENTERED,
					System.currentTimeMillis(), modifier, relative.x, relative.y, 0, false);
			awtEventQueue.postEvent(mouseEnterEvent);
			mouseEnteredComp = comp;
			fClicked = false;   // no click when go out to another component
		}
	}

	private void handleMouseClickedEvent (int type, Component comp, Point relative, int modifier)
	/* Called from handleAWTEvent for mouse press, release and move;
	 * posts MOUSE_CLICKED on release if the pointer stayed near the press point
	 */
	{

	switch (type)
	  {
		case MouseEvent.MOUSE_PRESSED:
			fClicked = true;
			pPressed.x = relative.x;
			pPressed.y = relative.y;
			break;
		case MouseEvent.MOUSE_MOVED:
			// Example: a press at (10,10) then a move to (14,13) gives deltas -4 and -3 and keeps
			// the click; a move to (15,10) gives -5 and cancels it.
			int delta_x = pPressed.x - relative.x;
			int delta_y = pPressed.y - relative.y;
			// allow couple pixel drag without canceling click
			if (delta_x >= 5 || delta_x <= -5 || delta_y >= 5 || delta_y <= -5)
				fClicked = false;	// moved too much, cancel click
			break;
		case MouseEvent.MOUSE_RELEASED:
			if (fClicked)
			{
				// The click is reported at the press point, not at the release point.
				MouseEvent mouseClickEvent = new MouseEvent(comp, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), modifier, pPressed.x, pPressed.y, 0, false);
				awtEventQueue.postEvent(mouseClickEvent);
				fClicked = false; // click done
			}
			break;
	  }
	}

	public boolean  handleAWTEvent (GimletEvent gEvent)
	{
		// False is returned whenever no AWT event was posted.
		if (gEvent == null)
			return false;
				
		if (!window.enabled)
			return false;
	
		switch (gEvent.type)
	   {
	   	case KeyEvent.KEY_RELEASED:
	   		if (((GimletKeyEventParam)gEvent.param).getKeyCode() == KeyEvent.VK_ESCAPE 
	   			|| ((GimletKeyEventParam)gEvent.param).getKeyCode() == KeyEvent.VK_CANCEL )	// VK_CANCEL is Ctrl - C
	   		{
	   			// The window is disabled before WINDOW_CLOSING is posted, and this release is not
	   			// forwarded to the focus owner.
	   			window.setEnabled (false);
	   			awtEventQueue.postEvent (new WindowEvent (window, WindowEvent.WINDOW_CLOSING));
	   			return true;
	   		}
	   		// other released keys go to the focus owner
		case KeyEvent.KEY_TYPED:
		case KeyEvent.KEY_PRESSED:
			Component focused = window.getFocusOwner();
			// A missing or disabled focus owner drops the key event.
			if (focused != null && focused.enabled)
			{
				KeyEvent keyEvent = new KeyEvent (focused, gEvent.type,
						System.currentTimeMillis(),
						((GimletKeyEventParam)gEvent.param).getModifier(),
						((GimletKeyEventParam)gEvent.param).getKeyCode(),
						((GimletKeyEventParam)gEvent.param).getKeyChar());
				awtEventQueue.postEvent(keyEvent);
			}
			else
			    return false;
			break;

		case MouseEvent.MOUSE_PRESSED:
		case MouseEvent.MOUSE_MOVED:
		case MouseEvent.MOUSE_RELEASED:
			{
				// position relative to the window
				Point relative = window.getLocationOnScreenImpl();
				relative.x = ((GimletPointEventParam)gEvent.param).getX() - relative.x;
				relative.y = ((GimletPointEventParam)gEvent.param).getY() - relative.y;
				int modifierMouse = ((GimletPointEventParam)gEvent.param).getModifier();

				Component comp =
					window.findMouseEventComponentAt(relative.x, relative.y);
				// A disabled heavyweight component drops the event; a disabled lightweight one
				// still receives it.
				if (comp == null || (!comp.enabled && !comp.isLightweight()))
					return false;

				// Second pass: coordinates are recomputed against the target component's own
				// screen location, so the posted event is relative to that component.
				Point winPos = comp.getLocationOnScreenImpl();
				relative.x = ((GimletPointEventParam)gEvent.param).getX() - winPos.x;
				relative.y = ((GimletPointEventParam)gEvent.param).getY() - winPos.y;
				MouseEvent mouseEvent = new MouseEvent(comp, gEvent.type,
												   System.currentTimeMillis(), modifierMouse, relative.x, relative.y, 0, false);
				awtEventQueue.postEvent(mouseEvent);
				// Enter/exit runs before click tracking because entering a new component clears
				// fClicked; in this order, a press that lands on a new component still starts a
				// click.
				handleMouseEnterExitEvent (comp, relative, modifierMouse);
				handleMouseClickedEvent (gEvent.type, comp, relative, modifierMouse);
			}
			break;

		default:
			return false;
	   }
	
		return true;
	}
}
