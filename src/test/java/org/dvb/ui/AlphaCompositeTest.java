/*
 * Draws through DVBGraphics into a 4x1 DVBBufferedImage and reads pixels back to check each DVB
 * and AWT composite rule, alpha colours, graphics copies, argument checks and what a null
 * composite means. reset puts opaque blue in pixel 0 and transparency elsewhere, so each rule is
 * tried over both an opaque and an empty destination.
 */
package org.dvb.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;

import javax.tv.graphics.AlphaColor;

import org.junit.After;
import org.junit.Test;

/** Composite rules and translucent colours as they reach the pixels of an offscreen image. */
public class AlphaCompositeTest {
    static final int BLUE = 0xff0000ff;

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own image and
     * graphics, which dispose releases afterwards.
     */
    final DVBBufferedImage image = new DVBBufferedImage(4, 1);
    final DVBGraphics g = image.createGraphics();

    @After
    public void dispose() {
        g.dispose();
        image.dispose();
    }

    /** Makes pixel 0 opaque blue and the others transparent. */
    void reset() {
        image.setRGB(0, 0, 4, 1, new int[] { BLUE, 0, 0, 0 }, 0, 4);
    }

    @Test
    public void everyAvailableRuleMixesSourceAndDestinationAsPorterDuffSay() throws Exception {
        // The graphics reports rules 1 through 8, as many as the table below has rows.
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }, g.getAvailableCompositeRules());
        // Red at alpha 200 with an extra alpha of 0.5 is a source of alpha 100 (0x64); each row
        // gives the result over opaque blue and over nothing.
        int[][] expected = {
            { DVBAlphaComposite.CLEAR, 0, 0 },
            { DVBAlphaComposite.SRC, 0x64ff0000, 0x64ff0000 },
            { DVBAlphaComposite.SRC_OVER, 0xff64009b, 0x64ff0000 },
            { DVBAlphaComposite.DST_OVER, BLUE, 0x64ff0000 },
            { DVBAlphaComposite.SRC_IN, 0x64ff0000, 0 },
            { DVBAlphaComposite.DST_IN, 0x640000ff, 0 },
            { DVBAlphaComposite.SRC_OUT, 0, 0x64ff0000 },
            { DVBAlphaComposite.DST_OUT, 0x9b0000ff, 0 } };
        g.setColor(new DVBColor(255, 0, 0, 200));
        for (int i = 0; i < expected.length; i++) {
            reset();
            DVBAlphaComposite rule = DVBAlphaComposite.getInstance(expected[i][0], 0.5f);
            g.setDVBComposite(rule);
            // Width 2 covers pixel 0 (over blue) and pixel 1 (over nothing) and leaves pixel 2
            // untouched, as the last check confirms.
            g.fillRect(0, 0, 2, 1);
            assertSame(rule, g.getDVBComposite());
            // For SRC_OVER over blue, alpha is 100 + 255×155/255 = 255, red is 255×100/255 = 100
            // (0x64) and blue is 255×155/255 = 155 (0x9b). DST_IN keeps blue's colour at alpha
            // 100, and DST_OUT keeps it at 155 (0x9b).
            assertEquals("rule " + expected[i][0], expected[i][1], image.getRGB(0, 0));
            assertEquals("rule " + expected[i][0], expected[i][2], image.getRGB(1, 0));
            assertEquals(0, image.getRGB(2, 0));
        }
        // While a DVB rule is set, the AWT composite reads null. The next test shows the reverse:
        // setting an AWT composite makes getDVBComposite null.
        assertNull(g.getComposite());
    }

    @Test
    public void awtCompositesAndAlphaColoursBlendAndCopiesKeepTheComposite() {
        reset();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        assertNull(g.getDVBComposite());
        // The copy from create() carries the half-strength SrcOver, so white drawn through it
        // lands at half alpha over blue. Each channel is 255×0.5 + old×0.5, which gives 0x80 red
        // and green and full blue.
        Graphics2D copy = (Graphics2D) g.create();
        copy.setColor(Color.white);
        copy.fillRect(0, 0, 1, 1);
        copy.dispose();
        // White at half strength over blue, then green of alpha 128 over that.
        assertEquals(0xff8080ff, image.getRGB(0, 0));
        g.setComposite(AlphaComposite.SrcOver);
        g.setColor(new AlphaColor(0, 255, 0, 128));
        // Green at alpha 128 over 0xff8080ff gives red 128×127/255 ≈ 0x40, green 128 + 128×127/255
        // ≈ 0xc0 and blue 255×127/255 = 0x7f. Over the empty pixel 1 the colour stays 0x8000ff00.
        g.fillRect(0, 0, 2, 1);
        g.setComposite(AlphaComposite.Src);
        // Src copies the translucent colour unchanged, and Clear then leaves pixel 3 at 0.
        g.fillRect(2, 0, 1, 1);
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(3, 0, 1, 1);
        assertEquals(0xff40c07f, image.getRGB(0, 0));
        assertEquals(0x8000ff00, image.getRGB(1, 0));
        assertEquals(0x8000ff00, image.getRGB(2, 0));
        assertEquals(0, image.getRGB(3, 0));
    }

    @Test
    public void unknownRulesAlphasAndCompositesAreRefusedAndNullMeansSourceOver() throws Exception {
        // AWT refuses a rule past SRC_OVER and an alpha above 1. The DVB factory below also
        // refuses rule 0, a rule past DST_OUT and a negative alpha.
        float[][] bad = { { AlphaComposite.SRC_OVER + 1, 1 }, { AlphaComposite.SRC, 1.5f } };
        for (int i = 0; i < bad.length; i++) {
            try {
                AlphaComposite.getInstance((int) bad[i][0], bad[i][1]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        float[][] badDvb = { { 0, 1 }, { DVBAlphaComposite.DST_OUT + 1, 1 }, { DVBAlphaComposite.SRC, -0.1f } };
        for (int i = 0; i < badDvb.length; i++) {
            try {
                DVBAlphaComposite.getInstance((int) badDvb[i][0], badDvb[i][1]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        g.setComposite(AlphaComposite.Src);
        try {
            // A Composite that is neither an AWT nor a DVB one is refused with
            // IllegalArgumentException.
            g.setComposite(new Composite() {
            });
            fail();
        } catch (IllegalArgumentException e) {
        }
        // Fully transparent red shows which rule a null leaves in place: under source over blue
        // stays, whereas Src would replace it.
        g.setColor(new DVBColor(255, 0, 0, 0));
        g.setComposite(null);
        reset();
        g.fillRect(0, 0, 1, 1);
        assertEquals(BLUE, image.getRGB(0, 0));
        g.setDVBComposite(DVBAlphaComposite.Src);
        // Nulling the DVB composite after Src also falls back to source over. Pixel 0 is still
        // blue from the previous fill, so no reset is needed.
        g.setDVBComposite(null);
        g.fillRect(0, 0, 1, 1);
        assertEquals(BLUE, image.getRGB(0, 0));
    }
}
