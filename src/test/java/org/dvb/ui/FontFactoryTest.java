/*
 * Builds a disc layout in a temporary directory. It then checks that FontFactory fails with no
 * index or an empty one, serves the fonts a valid index names with the requested name, style and
 * size, and loads fonts from a single font file URL. Fonts are checked by drawing a "W" and
 * counting inked rows, so a larger size must cover more rows. Both tests share ROOT and the
 * property set once in the static block.
 */
package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.junit.Test;

/**
 * Downloadable fonts. The index is looked for in the working directory and then under
 * bluray.vfs.root, which FontFactory reads once, so the root is set before the class is used.
 */
public class FontFactoryTest {
    private static final File ROOT;

    static {
        try {
            // createTempFile reserves a unique name. Deleting the file lets the same path become
            // the directory that mkdirs builds below.
            ROOT = File.createTempFile("vfs", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ROOT.delete();
        new File(ROOT, "BDMV/AUXDATA").mkdirs();
        System.setProperty("bluray.vfs.root", ROOT.getPath());
    }

    /**
     * Writes text to a path under ROOT, replacing any earlier file of that name. This lets a test
     * move from no index to an empty one to a valid one.
     */
    private static File write(String path, String text) throws IOException {
        File f = new File(ROOT, path);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** How many rows a "W" drawn in the font covers. */
    private static int inkRows(Font font) {
        DVBBufferedImage image = new DVBBufferedImage(60, 60);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.setFont(font);
        g.drawString("W", 10, 45);
        // A fresh image reads 0 everywhere, so any non-zero pixel counts as ink. A row counts once
        // however many of its pixels are set.
        int rows = 0;
        for (int y = 0; y < 60; y++) {
            boolean ink = false;
            for (int x = 0; x < 60; x++) {
                ink |= image.getRGB(x, y) != 0;
            }
            rows += ink ? 1 : 0;
        }
        return rows;
    }

    private static void assertNotAvailable(FontFactory factory, String name) throws Exception {
        try {
            // Size 20 and plain style are valid, so only the name can cause
            // FontNotAvailableException here.
            factory.createFont(name, Font.PLAIN, 20);
            fail(name + " is available");
        } catch (FontNotAvailableException e) {
        }
    }

    @Test
    public void indexFileUnderTheDiscRootGivesFontsThatDraw() throws Exception {
        try {
            // No dvb.fontindex exists yet in either place searched, so construction fails with
            // IOException.
            new FontFactory();
            fail("no index file yet");
        } catch (IOException e) {
        }
        // An index that is present but empty is a format error, not a missing file.
        write("BDMV/AUXDATA/dvb.fontindex", "");
        try {
            new FontFactory();
            fail("empty index file");
        } catch (FontFormatException e) {
        }
        write("BDMV/AUXDATA/dvb.fontindex", "<?xml version=\"1.0\"?>\n<fontdirectory><font><name>Tiresias</name>"
                + "<fontformat>OTF</fontformat><filename>00000.otf</filename></font></fontdirectory>\n");
        FontFactory factory = new FontFactory();
        Font big = factory.createFont("Tiresias", Font.BOLD, 30);
        assertEquals("Tiresias", big.getName());
        assertEquals(Font.BOLD, big.getStyle());
        assertEquals(30, big.getSize());
        int small = inkRows(factory.createFont("Tiresias", Font.PLAIN, 10));
        // small > 0 shows the 10-point font drew at all, and the 30-point bold font must cover
        // more rows than it.
        assertTrue(small > 0 && inkRows(big) > small);
        assertNotAvailable(factory, "Helvetica");
        // Size 0 and style 4 are refused, since 4 lies past PLAIN|BOLD|ITALIC (0 to 3).
        int[][] bad = { { Font.PLAIN, 0 }, { 4, 20 } };
        for (int i = 0; i < bad.length; i++) {
            try {
                factory.createFont("Tiresias", bad[i][0], bad[i][1]);
                fail("style " + bad[i][0] + ", size " + bad[i][1]);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void fontFileGivesTheFontsItHoldsAndRefusesMissingOrEmptyFiles() throws Exception {
        URL url = write("menu.otf", "OTTO...name table: Menu Sans...").toURI().toURL();
        // Built from a font file URL, the factory offers the font that file holds and not Tiresias
        // from the index.
        FontFactory factory = new FontFactory(url);
        assertEquals("Menu Sans", factory.createFont("Menu Sans", Font.ITALIC, 24).getName());
        assertNotAvailable(factory, "Tiresias");
        try {
            // A missing file surfaces as FileNotFoundException, while an empty one is a
            // FontFormatException.
            new FontFactory(new File(ROOT, "none.otf").toURI().toURL());
            fail("missing font file");
        } catch (FileNotFoundException e) {
        }
        try {
            new FontFactory(write("empty.otf", "").toURI().toURL());
            fail("empty font file");
        } catch (FontFormatException e) {
        }
    }
}
