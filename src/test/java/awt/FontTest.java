/*
 * Checks AWT fonts in four JUnit tests: what the constructor and decode give for name, family,
 * style and size, how getFont reads a system property, which families a font.properties on the
 * boot class path declares, and whether FontMetrics match the pixels drawString sets. describe
 * joins the four font properties into one string, so each font check is a single string
 * comparison. The font.properties test runs a separate program through ProgramRun and compares the
 * lines it prints.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import testutil.ProgramRun;

/** Fonts: naming, decoding, the families of font.properties, and metrics that match the drawn text. */
public class FontTest {
    /**
     * Joins name, family, style and size with spaces; new Font("Serif", Font.BOLD, 14) gives
     * "Serif dialog 1 14", because the family is resolved apart from the name.
     */
    static String describe(Font f) {
        return f.getName() + " " + f.getFamily() + " " + f.getStyle() + " " + f.getSize();
    }

    @Test
    public void metricsAgreeWithWhatDrawStringCovers() {
        Font font = new Font("dialog", Font.PLAIN, 20);
        // The image is made compatible with the default screen configuration, so the text is drawn
        // in the screen's own pixel format.
        BufferedImage img = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().createCompatibleImage(200, 60);
        Graphics g = img.getGraphics();
        g.setColor(Color.black);
        // A black background means any pixel that is not black afterwards is ink from drawString.
        g.fillRect(0, 0, 200, 60);
        g.setColor(Color.white);
        g.setFont(font);
        // j and | are there to reach below the baseline, as the bottom >= 40 check needs.
        String text = "Hj|W";
        g.drawString(text, 10, 40);
        g.dispose();

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
        // The toolkit and the graphics must hand out the very same metrics object for this font,
        // not merely equal ones.
        assertSame(fm, g.getFontMetrics(font));
        assertEquals(fm.getAscent() + fm.getDescent() + fm.getLeading(), fm.getHeight());
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += fm.charWidth(text.charAt(i));
        }
        // The string width must equal the sum of its character widths, so no spacing is added
        // between characters.
        assertEquals(width, fm.stringWidth(text));
        // A character past the width table is measured on its own.
        assertEquals(fm.stringWidth("\u4e00"), fm.charWidth('\u4e00'));

        // The box starts inverted, so the first lit pixel sets all four edges to its own position.
        int left = 200, right = -1, top = 60, bottom = -1;
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 200; x++) {
                // Alpha is masked off so only the colour decides whether a pixel is ink.
                if ((img.getRGB(x, y) & 0xffffff) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // The ink lies in the box the metrics give, and reaches into its first and last character.
        assertTrue(left >= 10 && left < 10 + fm.charWidth('H'));
        // The right edge must fall inside the final W: past the width of "Hj|" but before the full
        // string width.
        assertTrue(right < 10 + fm.stringWidth(text) && right >= 10 + fm.stringWidth("Hj|"));
        assertTrue(top >= 40 - fm.getAscent() && bottom < 40 + fm.getDescent());
        assertTrue(bottom >= 40);
    }

    @Test
    public void newFontAndDecodeTakeAFamilyOnlyFromTheAvailableOnes() {
        // Only one family, dialog, is available, so each font below gets dialog as family while
        // its name keeps the caller's spelling.
        assertEquals("[dialog]", Arrays.asList(Toolkit.getDefaultToolkit().getFontList()).toString());
        assertEquals("Serif dialog 1 14", describe(new Font("Serif", Font.BOLD, 14)));
        // A style of 7 is reported as plain (0).
        assertEquals("DIALOG dialog 0 9", describe(new Font("DIALOG", 7, 9)));
        // decode(null) gives the default: dialog, plain, 12.
        assertEquals("dialog dialog 0 12", describe(Font.decode(null)));
        // Name, style and size may be joined by dashes; BoldItalic is style 3.
        assertEquals("serif dialog 3 14", describe(Font.decode("serif-BoldItalic-14")));
        assertEquals("serif dialog 2 12", describe(Font.decode("serif italic")));
        assertEquals("dialog dialog 1 16", describe(Font.decode("bold 16")));
        assertEquals("dialog dialog 0 20", describe(Font.decode("20")));
        // Unknown style and size words are ignored, leaving plain and 12.
        assertEquals("serif dialog 0 12", describe(Font.decode("serif-heavy-big")));
    }

    @Test
    public void getFontDecodesASystemPropertyOrGivesTheDefault() {
        Font def = new Font("dialog", Font.PLAIN, 10);
        assertNull(Font.getFont("fonttest.font"));
        assertSame(def, Font.getFont("fonttest.font", def));
        // The property is cleared in the finally block so later tests find it unset again.
        System.setProperty("fonttest.font", "mono-bold-18");
        try {
            assertEquals("mono dialog 1 18", describe(Font.getFont("fonttest.font", def)));
        } finally {
            System.clearProperty("fonttest.font");
        }
    }

    @Test
    public void fontPropertiesBundledWithTheLibraryNameTheFamilies() throws Exception {
        File dir = Files.createTempDirectory("fonts").toFile();
        FileWriter w = new FileWriter(new File(dir, "font.properties"));
        // FamilyNames lists the families; each Family.<lowercase name> key gives that family's
        // real name.
        w.write("FamilyNames=tiresias,Serif\nFamily.serif=RealSerif\nFamily.tiresias=Tiresias Screenfont\n");
        w.close();
        // The three names test a match in another case (SERIF), an exact name (Tiresias) and an
        // undeclared one (courier), which the expected output shows falling back to dialog.
        ProgramRun run = ProgramRun.run(new String[0], "-Xbootclasspath/a:" + dir, "testxlets.FontNames",
            "SERIF-bold-14", "Tiresias", "courier");
        assertEquals(run.err, 0, run.exitCode);
        // Lines: the toolkit's list, the environment's list, then name, family and real name per font.
        assertEquals("[Serif, tiresias]\n[Serif, tiresias]\n"
            + "SERIF Serif RealSerif\nTiresias tiresias Tiresias Screenfont\ncourier dialog courier\n", run.out);
    }
}
