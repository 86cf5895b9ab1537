package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import testutil.ProgramRun;

/** The awt.properties settings take effect where the library reads them. */
public class SettingsTest {
    @Test
    public void awtPropertiesChangeRepaintingAnimationImageLoadingEventSupportAndKeyTexts() throws Exception {
        File dir = Files.createTempDirectory("settings").toFile();
        FileWriter w = new FileWriter(new File(dir, "awt.properties"));
        w.write("RepaintFrame=Disable\nTrackerIdleTime=400\nImageThreadCount=2\nMouseEventSupportLevel=1\n"
            + "KeyEventSupportMask=16\nFAAClass=testxlets.FaaComponent\nkeyCode65=Ei\nkeyModifiers2=Strg\n");
        w.close();
        // The file is a system resource on the class path. The frame accurate class is looked up
        // from the boot class path, so the test classes go there too.
        ProgramRun run = ProgramRun.run(dir.getPath(), new String[0],
            "-Xbootclasspath/a:" + ProgramRun.testClasses(), "testxlets.SettingsReport");
        assertEquals(run.err, 0, run.exitCode);
        // Without the file the lines read: "2 15", "... true", "... false, ... true", "... 3",
        // "... false", "null Ctrl+Shift". A KeyEventSupportMask past 15 sets no property.
        assertEquals("1 null\n"
            + "frame repainted with its child false\n"
            + "faa painted by a daemon true, by a paint pass false\n"
            + "image productions at once 2\n"
            + "tracker waited 300 ms or more true\n"
            + "Ei Strg+Shift\n", run.out);
    }

    @Test
    public void withoutTheFileTheDefaultsApply() {
        new Component() {
        };
        assertEquals("2", System.getProperty("java.awt.event.MouseEvent.supportLevel"));
        assertEquals("15", System.getProperty("java.awt.event.KeyEvent.supportMask"));
        assertNull(KeyEvent.getKeyText(65));
        assertEquals("Unknown keyCode: 0x0", KeyEvent.getKeyText(KeyEvent.VK_UNDEFINED));
        assertEquals("Meta+Ctrl+Alt+Shift+AltGraph+Button1", KeyEvent.getKeyModifiersText(63));
        assertEquals("", KeyEvent.getKeyModifiersText(0));
    }
}
