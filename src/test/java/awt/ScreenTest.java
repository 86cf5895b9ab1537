package awt;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

import org.junit.Test;

import testutil.ProgramRun;

/** What the toolkit and the graphics environment tell of the screen, and sync. */
public class ScreenTest {
    @Test
    public void theToolkitAndTheEnvironmentDescribeTheNativeScreenAndSyncShowsWhatWasDrawn() throws Exception {
        ProgramRun run = ProgramRun.run(new String[0], "testxlets.ScreenInfo");
        assertEquals(run.err, 0, run.exitCode);
        assertEquals("320x240 72 dpi\n320x240 true ff000000 ff0000\n", run.out);
        // Drawn before sync: on the screen. Drawn after it, with no paint pass since: not yet.
        assertEquals(0xff0000, run.pixel(15, 15));
        assertEquals(0, run.pixel(45, 15));
    }

    @Test
    public void aCompatibleImageHasTheAskedSizeAndTakesDrawing() {
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        BufferedImage img = gc.createCompatibleImage(30, 20);
        assertEquals(30, img.getWidth());
        assertEquals(20, img.getHeight());
        Graphics g = img.getGraphics();
        g.setColor(new Color(0, 128, 255));
        g.fillRect(5, 5, 10, 10);
        g.dispose();
        assertEquals(0xff0080ff, img.getRGB(5, 5));
        assertEquals(0, img.getRGB(4, 4) & 0xffffff);
    }
}
