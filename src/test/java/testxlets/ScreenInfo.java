package testxlets;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;

/**
 * Test program: prints what the toolkit and the graphics environment tell of the screen, shows a
 * frame, then draws outside any paint pass a red square at (10,10), syncs, draws a blue
 * one at (40,10) and halts without the exit's last frame.
 */
public class ScreenInfo {
    public static void main(String[] args) throws Exception {
        Toolkit tk = Toolkit.getDefaultToolkit();
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        DirectColorModel cm = (DirectColorModel) tk.getColorModel();
        System.out.println(tk.getScreenSize().width + "x" + tk.getScreenSize().height + " " + tk.getScreenResolution() + " dpi");
        System.out.println(gc.getBounds().width + "x" + gc.getBounds().height + " " + (gc.getColorModel() == cm)
            + " " + Integer.toHexString(cm.getAlphaMask()) + " " + Integer.toHexString(cm.getRedMask()));
        tk.beep();

        final Frame frame = new Frame();
        frame.setBounds(0, 0, 320, 240);
        frame.setVisible(true);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Graphics g = frame.getGraphics();
                g.setColor(new Color(255, 0, 0));
                g.fillRect(10, 10, 20, 20);
                Toolkit.getDefaultToolkit().sync();
                g.setColor(new Color(0, 0, 255));
                g.fillRect(40, 10, 20, 20);
                // On the dispatch thread no paint pass can present the blue square before this.
                Runtime.getRuntime().halt(0);
            }
        });
    }
}
