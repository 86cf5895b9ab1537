/*
 * The whole test runs in startXlet, which reads the first argument as a file name, fills a 4x4
 * DVBBufferedImage with magenta, builds an anonymous component that paints everything, and waits
 * on a MediaTracker until the file image has loaded. Only then does it add the component to the
 * Xlet's container, size it, show the container and ask for a repaint. The offscreen image is made
 * lazily inside paint and kept in a field, so it is built once and reused on each later paint.
 * Each paint prints a fresh origin line.
 */
package testxlets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

import org.dvb.ui.DVBBufferedImage;
import org.dvb.ui.DVBGraphics;

/**
 * Test Xlet: on black, draws the image file named by its argument at (0,0) and twice its size
 * at (10,0), an offscreen image made with createImage (green, a yellow pixel at (1,1)) at (30,0)
 * and a DVBBufferedImage (magenta) at (40,0). Prints "origin X Y", its position on the screen,
 * once painted.
 */
public class ImageXlet implements Xlet {
    private XletContext ctx;

    public void initXlet(XletContext ctx) {
        this.ctx = ctx;
    }

    public void startXlet() throws XletStateChangeException {
        // ARGS is read as a String[]; with no arguments the index 0 throws
        // ArrayIndexOutOfBoundsException before anything is drawn.
        String file = ((String[]) ctx.getXletProperty(XletContext.ARGS))[0];
        final Image png = Toolkit.getDefaultToolkit().getImage(file);
        final DVBBufferedImage dvb = new DVBBufferedImage(4, 4);
        DVBGraphics dg = dvb.createGraphics();
        dg.setColor(new Color(255, 0, 255));
        dg.fillRect(0, 0, 4, 4);
        dg.dispose();
        Component view = new Component() {
            BufferedImage offscreen;

            public void paint(Graphics g) {
                if (offscreen == null) {
                    // Made here rather than in startXlet because Component.createImage returns
                    // null until the component is displayable. The cast relies on the toolkit
                    // returning a BufferedImage.
                    offscreen = (BufferedImage) createImage(4, 4);
                    Graphics og = offscreen.getGraphics();
                    og.setColor(new Color(0, 255, 0));
                    og.fillRect(0, 0, 4, 4);
                    og.dispose();
                    // Set after the Graphics is disposed; in ARGB 0xffffff00 is opaque yellow.
                    offscreen.setRGB(1, 1, 0xffffff00);
                }
                g.setColor(Color.black);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(png, 0, 0, this);
                // getWidth and getHeight return -1 while unknown; after waitForAll they are known,
                // so a 4x4 file is drawn 8x8 from x 10.
                g.drawImage(png, 10, 0, png.getWidth(this) * 2, png.getHeight(this) * 2, this);
                g.drawImage(offscreen, 30, 0, this);
                g.drawImage(dvb, 40, 0, this);
                int x = 0, y = 0;
                // Adds each ancestor's offset to the view's own; for example, the view at (0,0) in
                // a container at (5,7) inside a window at (0,0) prints "origin 5 7".
                for (Component c = this; c != null; c = c.getParent()) {
                    x += c.getX();
                    y += c.getY();
                }
                System.out.println("origin " + x + " " + y);
            }
        };
        // The tracker's component only serves as the image observer; an interrupted wait goes on
        // without the image.
        MediaTracker mt = new MediaTracker(view);
        mt.addImage(png, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
        }
        Container c;
        try {
            c = ctx.getContainer();
        } catch (UnavailableContainerException e) {
            throw new XletStateChangeException(e.toString());
        }
        c.add(view);
        // 50x20 covers all four drawings; the DVB image at x 40 ends at 43.
        view.setBounds(0, 0, 50, 20);
        c.setVisible(true);
        c.repaint();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
