package testxlets;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;

import org.dvb.ui.DVBColor;

/**
 * Test program: a 320x240 frame with a row of 100x50 boxes at y 0 (red, translucent blue painted
 * four times, green but hidden) and at y 100 (yellow, hidden once painted; one that paints white
 * first and green after, repainted only in its top left 10x10). Exits when done.
 */
public class RepaintBoxes {
    static class Box extends Component {
        Color[] colours;
        int paints;

        Box(int x, int y, Color[] colours) {
            setBounds(x, y, 100, 50);
            this.colours = colours;
        }

        public void paint(Graphics g) {
            g.setColor(colours[Math.min(paints++, colours.length - 1)]);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    static void flush() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Frame frame = new Frame();
        frame.setLayout(null);
        frame.setBounds(0, 0, 320, 240);
        frame.add(new Box(0, 0, new Color[] { new Color(255, 0, 0) }));
        Box blue = new Box(100, 0, new Color[] { new DVBColor(0, 0, 255, 128) });
        frame.add(blue);
        Box green = new Box(200, 0, new Color[] { new Color(0, 255, 0) });
        green.setVisible(false);
        frame.add(green);
        Box yellow = new Box(0, 100, new Color[] { new Color(255, 255, 0) });
        frame.add(yellow);
        Box changing = new Box(100, 100, new Color[] { Color.white, new Color(0, 255, 0) });
        frame.add(changing);
        frame.setVisible(true);
        for (int i = 0; i < 3; i++) {
            blue.repaint();
            flush();
        }
        yellow.setVisible(false);
        changing.repaint(0, 0, 10, 10);
        flush();
        System.exit(0);
    }
}
