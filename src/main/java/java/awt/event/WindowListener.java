/*
 * Receives window events, one method for each of the seven window ids; Window.processWindowEvent
 * calls the method that matches the id.
 */
package java.awt.event;

import java.util.EventListener;

public interface WindowListener extends EventListener {
    public void windowOpened(WindowEvent e);

    public void windowClosing(WindowEvent e);

    public void windowClosed(WindowEvent e);

    public void windowIconified(WindowEvent e);

    public void windowDeiconified(WindowEvent e);

    public void windowActivated(WindowEvent e);

    public void windowDeactivated(WindowEvent e);
}
