/*
 * initXlet gets the Xlet's container, puts a white bar north and the view in the centre, and hooks
 * the key listener to the view. startXlet shows and validates the container and gives the view
 * focus. keyPressed changes the x and green fields that paint reads, then repaints.
 */
package testxlets;

import java.awt.BorderLayout;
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

import org.dvb.ui.DVBColor;

/**
 * Test Xlet: a white bar on top and a blue area below it (BorderLayout). A half transparent red
 * square sits over the area's white stripe; RIGHT moves it 100 pixels on, and ENTER turns it green.
 */
public class KeyXlet implements Xlet, KeyListener {
    private Container root;
    /**
     * Grows without limit; after three RIGHT presses the square starts at x 320.
     */
    private int x = 20;
    private boolean green;

    private final Component view = new Component() {
        // Needed so requestFocus in startXlet can give the view the keys.
        public boolean isFocusTraversable() {
            return true;
        }

        public void paint(Graphics g) {
            g.setColor(new Color(0, 0, 255));
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.white);
            // The stripe covers y 40 to 79 and the square y 20 to 99, so the square blends over
            // both white and blue.
            g.fillRect(0, 40, getWidth(), 40);
            // Alpha 128 makes the square half transparent.
            g.setColor(green ? new DVBColor(0, 255, 0, 128) : new DVBColor(255, 0, 0, 128));
            g.fillRect(x, 20, 80, 80);
        }
    };

    public void initXlet(XletContext ctx) throws XletStateChangeException {
        try {
            root = ctx.getContainer();
        } catch (UnavailableContainerException e) {
            throw new XletStateChangeException(e.toString());
        }
        root.setLayout(new BorderLayout());
        Component bar = new Component() {
            public void paint(Graphics g) {
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        // BorderLayout stretches the north bar to full width, so only the height of 30 matters.
        bar.setSize(0, 30);
        root.add(bar, BorderLayout.NORTH);
        root.add(view, BorderLayout.CENTER);
        view.addKeyListener(this);
    }

    public void startXlet() {
        root.setVisible(true);
        // Lays out the bar and the view once the container is visible.
        root.validate();
        view.requestFocus();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            x += 100;
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            green = true;
        } else {
            // Keys other than RIGHT and ENTER return without repainting.
            return;
        }
        view.repaint();
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
