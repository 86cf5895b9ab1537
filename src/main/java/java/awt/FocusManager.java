package java.awt;

import java.io.Serializable;

class FocusManager implements Serializable { 

    static final long serialVersionUID = 2491878825643557906L;

    // parent window for which focus manager works
    Window window;

    // current focused component in the window
    Component focusComp;

    /** Creates the focus manager for specified window. * */
    FocusManager(Window owner){
	this.window = owner;
    }

    /** Get the current focused component in the window. * */
    Component getFocus() {
	return focusComp;
    }
    
    /** Set the current focused component in the window. * */
    void setFocus(Component comp) {
	// Stores the reference as given; nothing here checks that comp is non-null or inside window.
	focusComp = comp;
    }
}
