/*
 * An Xlet that is also its own AWT component and key listener: initXlet collects the launch
 * arguments, sizes itself to the Xlet's container and adds itself to it, and startXlet shows the
 * container. Arrow keys move the painted square 10 pixels per press and repaint; destroyXlet takes
 * the component out again.
 */
package example;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

/**
 * A short Xlet: it fills its container, draws its -args: and a square that the arrow keys move.
 */
public class HelloXlet extends Component implements Xlet, KeyListener {
    private Container container;
    private String text = "";
    private int x = 40, y = 60;

    public void initXlet(XletContext ctx) throws XletStateChangeException {
        String[] args = (String[]) ctx.getXletProperty(XletContext.ARGS);
        for (int i = 0; i < args.length; i++) {
            // Each argument is followed by a space, so args {"a", "b"} give "a b " and the
            // greeting reads "Hello a b ".
            text += args[i] + " ";
        }
        try {
            container = ctx.getContainer();
        } catch (UnavailableContainerException e) {
            // A missing container makes initialisation fail with a state change exception that
            // carries the cause's text.
            throw new XletStateChangeException(e.toString());
        }
        // The size is copied from the container, so the background fill in paint covers the whole
        // container.
        setSize(container.getSize());
        container.add(this);
        addKeyListener(this);
    }

    /** The container starts hidden: show it, then take the keys. */
    public void startXlet() {
        container.setVisible(true);
        requestFocus();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        container.remove(this);
    }

    public void paint(Graphics g) {
        g.setColor(new Color(0, 0, 128));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.white);
        g.drawString("Hello " + text, 20, 30);
        g.setColor(new Color(255, 200, 0));
        g.fillRect(x, y, 40, 40);
        g.setColor(Color.black);
        // The 20-pixel circle sits 10 pixels in from each side of the 40-pixel square; at the
        // start the square spans 40..80 by 60..100 and the circle 50..70 by 70..90.
        g.fillOval(x + 10, y + 10, 20, 20);
    }

    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT: x -= 10; break;
            case KeyEvent.VK_RIGHT: x += 10; break;
            case KeyEvent.VK_UP: y -= 10; break;
            case KeyEvent.VK_DOWN: y += 10; break;
            // Keys other than the four arrows return early and cause no repaint.
            default: return;
        }
        repaint();
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
