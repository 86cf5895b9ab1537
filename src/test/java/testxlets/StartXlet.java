package testxlets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;

/**
 * Test Xlet started by the manager. Its -args: are a colour (hex) and an x position: it draws a
 * 20x20 square of that colour at (x, 20), or nothing without them, takes focus and prints its
 * start, the keys it gets and the closing of its window.
 */
public class StartXlet extends Component implements Xlet, KeyListener {
    private Container container;
    private String[] args;

    public void initXlet(XletContext ctx) {
        args = (String[]) ctx.getXletProperty(XletContext.ARGS);
        try {
            container = ctx.getContainer();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        setSize(container.getSize());
        container.add(this);
        addKeyListener(this);
    }

    public void startXlet() {
        container.setVisible(true);
        requestFocus();
        Component c = container;
        while (!(c instanceof Window)) {
            c = c.getParent();
        }
        ((Window) c).addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.out.println("closed");
            }
        });
        System.out.println("start " + String.join(" ", args) + " cards " + container.getParent().getComponentCount() + " size " + getWidth() + "x" + getHeight());
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }

    public void paint(Graphics g) {
        if (args.length < 2) {
            return;
        }
        g.setColor(new Color(Integer.parseInt(args[0], 16)));
        g.fillRect(Integer.parseInt(args[1]), 20, 20, 20);
    }

    public void keyPressed(KeyEvent e) {
        System.out.println("key " + e.getKeyCode());
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
