package testxlets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.microedition.xlet.UnavailableContainerException;
import javax.microedition.xlet.Xlet;
import javax.microedition.xlet.XletContext;
import javax.microedition.xlet.XletStateChangeException;

import org.dvb.ui.DVBColor;

/**
 * Test Xlet laid out as a new user would: a title bar on top (BorderLayout), three tiles that
 * paint a white stripe and then a translucent red over the whole tile (GridLayout; alphas 64, 128
 * and 192), and a row of three green squares at the bottom (FlowLayout).
 */
public class LayoutXlet implements Xlet {
    private Container container;

    /** Paints itself in one colour, with a preferred size for the layouts. */
    static class Block extends Component {
        final Color colour;
        final int w;
        final int h;

        Block(Color colour, int w, int h) {
            this.colour = colour;
            this.w = w;
            this.h = h;
        }

        public Dimension getPreferredSize() {
            return new Dimension(w, h);
        }

        public void paint(Graphics g) {
            g.setColor(colour);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    static class Tile extends Block {
        Tile(int alpha) {
            super(new DVBColor(255, 0, 0, alpha), 0, 0);
        }

        public void paint(Graphics g) {
            g.setColor(Color.white);
            g.fillRect(0, getHeight() / 2 - 10, getWidth(), 20);
            super.paint(g);
        }
    }

    public void initXlet(XletContext ctx) throws XletStateChangeException {
        try {
            container = ctx.getContainer();
        } catch (UnavailableContainerException e) {
            throw new XletStateChangeException(e.toString());
        }
        container.setLayout(new BorderLayout());
        Block title = new Block(new Color(0, 0, 128), 0, 40) {
            public void paint(Graphics g) {
                super.paint(g);
                g.setColor(Color.white);
                g.drawString("Layout and alpha", 10, 25);
            }
        };
        container.add(title, BorderLayout.NORTH);
        Container tiles = new Container();
        tiles.setLayout(new GridLayout(1, 3, 10, 0));
        tiles.add(new Tile(64));
        tiles.add(new Tile(128));
        tiles.add(new Tile(192));
        container.add(tiles, BorderLayout.CENTER);
        Container bar = new Container();
        bar.setLayout(new FlowLayout());
        for (int i = 0; i < 3; i++) {
            bar.add(new Block(new Color(0, 255, 0), 20, 20));
        }
        container.add(bar, BorderLayout.SOUTH);
    }

    public void startXlet() {
        container.validate();
        container.setVisible(true);
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        container.removeAll();
    }
}
