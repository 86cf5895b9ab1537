/*
 * Draws with Graphics and DVBGraphics into an offscreen DVBBufferedImage and checks the result by
 * reading pixels back with getRGB, where 0 is an untouched transparent pixel. Each test starts
 * with the shared 16 by 16 image and its graphics set to black. painted() replaces both with a
 * fresh pair for each drawing and returns the bounding box of the changed pixels. picture() turns
 * the top left corner into rows of characters for whole-picture comparisons. The @After method
 * disposes whichever pair is current, including pairs created by painted() or by a test.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

import org.dvb.ui.DVBAlphaComposite;
import org.dvb.ui.DVBBufferedImage;
import org.dvb.ui.DVBGraphics;
import org.junit.After;
import org.junit.Test;

/** Drawing through Graphics and DVBGraphics into an offscreen image, read back pixel by pixel. */
public class DrawingTest {
    /**
     * Opaque black as the ARGB value getRGB returns.
     */
    static final int BLACK = 0xff000000;

    DVBBufferedImage image = new DVBBufferedImage(16, 16);
    DVBGraphics g = image.createGraphics();

    {
        // Instance initializers run after the field initializers above, so every test starts
        // drawing in black on the new graphics.
        g.setColor(Color.black);
    }

    interface Drawing {
        /**
         * The parameter shadows the field, so each lambda draws on the graphics that painted()
         * passes in.
         */
        void draw(Graphics g);
    }

    @After
    public void dispose() {
        g.dispose();
        image.dispose();
    }

    /** The smallest rectangle holding every pixel the drawing changes on a fresh image. */
    Rectangle painted(Drawing d) {
        // Disposing first releases the previous pair, which leaves only the new pair for the
        // @After method to dispose.
        dispose();
        image = new DVBBufferedImage(16, 16);
        g = image.createGraphics();
        g.setColor(Color.black);
        d.draw(g);
        Rectangle r = null;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Any non-zero value counts, including partly transparent pixels.
                if (image.getRGB(x, y) != 0) {
                    if (r == null) {
                        r = new Rectangle(x, y, 1, 1);
                    } else {
                        r = r.union(new Rectangle(x, y, 1, 1));
                    }
                }
            }
        }
        // Returns null when the drawing changed no pixel.
        return r;
    }

    /** Rows of the image's top left corner: '#' black, '.' transparent, 'o' anything else. */
    String picture(int w, int h) {
        String s = "";
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = image.getRGB(x, y);
                // 'o' marks any other value, such as opaque white or a colour with zero alpha.
                s += p == BLACK ? '#' : p == 0 ? '.' : 'o';
            }
            s += "\n";
        }
        return s;
    }

    @Test
    public void eachPrimitiveCoversItsAwtArea() {
        // Both end points are drawn: x 2..9 gives a width of 8, and y 3..6 a height of 4.
        assertEquals(new Rectangle(2, 3, 8, 4), painted(g -> g.drawLine(2, 3, 9, 6)));
        // Outlines cover width+1 by height+1 pixels, fills width by height.
        assertEquals(new Rectangle(2, 3, 7, 5), painted(g -> g.drawRect(2, 3, 6, 4)));
        assertEquals(new Rectangle(2, 3, 6, 4), painted(g -> g.fillRect(2, 3, 6, 4)));
        assertEquals(new Rectangle(2, 3, 7, 5), painted(g -> g.draw3DRect(2, 3, 6, 4, true)));
        assertEquals(new Rectangle(2, 3, 6, 4), painted(g -> g.fill3DRect(2, 3, 6, 4, false)));
        // An 8 by 6 outline covers 9 by 7 pixels, the same as drawOval below.
        assertEquals(new Rectangle(2, 3, 9, 7), painted(g -> g.drawRoundRect(2, 3, 8, 6, 4, 4)));
        assertEquals(new Rectangle(2, 3, 8, 6), painted(g -> g.fillRoundRect(2, 3, 8, 6, 4, 4)));
        assertEquals(new Rectangle(2, 3, 9, 7), painted(g -> g.drawOval(2, 3, 8, 6)));
        assertEquals(new Rectangle(2, 3, 8, 6), painted(g -> g.fillOval(2, 3, 8, 6)));
        // Angles count counter-clockwise from 3 o'clock: 0..90 is the top right quarter.
        assertEquals(new Rectangle(6, 2, 5, 5), painted(g -> g.drawArc(2, 2, 8, 8, 0, 90)));
        // 90 to 270 degrees is the left half. The circle's centre is x 6, so the fill covers x
        // 2..5 and the full height y 2..9.
        assertEquals(new Rectangle(2, 2, 4, 8), painted(g -> g.fillArc(2, 2, 8, 8, 90, 180)));
        // A capital letter stands on the baseline.
        Rectangle text = painted(g -> g.drawString("H", 3, 12));
        // The lowest painted row is 11, directly above y 12.
        assertEquals(12, text.y + text.height);
        // The glyph's left edge may fall one pixel either side of x 3.
        assertEquals(3, text.x, 1);
        // A negative width draws nothing, so painted() returns null.
        assertNull(painted(g -> g.fillRect(2, 3, -1, 4)));
    }

    @Test
    public void polygonsCloseTheirOutlineAndPolylinesDoNot() {
        // The triangle's closing edge from (0,4) back to (0,0) fills column 0 in rows 0..4, while
        // the polyline leaves (10,4) and (6,0) unjoined.
        g.drawPolygon(new Polygon(new int[] { 0, 4, 0 }, new int[] { 0, 0, 4 }, 3));
        g.drawPolyline(new int[] { 6, 10, 10 }, new int[] { 0, 0, 4 }, 3);
        g.translate(0, 6);
        // After the translation this lands in rows 6 onward. Row 6 covers x 0..3 and each row
        // below starts one further right, while column 4 on the right edge stays clear.
        g.fillPolygon(new Polygon(new int[] { 0, 4, 4 }, new int[] { 0, 0, 4 }, 3));
        // One and two points make a dot and a line.
        g.drawPolygon(new int[] { 6 }, new int[] { 0 }, 1);
        // Translated to row 8, the two points are filled as the line x 8..10, with both ends
        // included.
        g.fillPolygon(new int[] { 8, 10 }, new int[] { 2, 2 }, 2);
        assertEquals(""
            + "#####.#####\n"
            + "#..#......#\n"
            + "#.#.......#\n"
            + "##........#\n"
            + "#.........#\n"
            + "...........\n"
            + "####..#....\n"
            + ".###.......\n"
            + "..##....###\n"
            + "...#.......\n", picture(11, 10));
    }

    @Test
    public void threeDRectanglesLightTheTopLeftWhenRaisedAndTheBottomRightWhenSunken() {
        Color grey = new Color(100, 100, 100);
        // The expected edge colours, derived from the drawing colour with brighter and darker.
        int light = grey.brighter().getRGB();
        int dark = grey.darker().getRGB();
        g.setColor(grey);
        // A raised outline over x 0..4 and y 0..4: left and top edges are light, right and bottom
        // edges dark.
        g.draw3DRect(0, 0, 4, 4, true);
        // A sunken fill over x 6..9 and y 0..3: left and top edges are dark and so is the
        // interior, as (7,1) shows, while right and bottom edges are light.
        g.fill3DRect(6, 0, 4, 4, false);
        assertEquals(light, image.getRGB(0, 2));
        assertEquals(light, image.getRGB(2, 0));
        assertEquals(dark, image.getRGB(4, 2));
        assertEquals(dark, image.getRGB(2, 4));
        assertEquals(dark, image.getRGB(6, 2));
        assertEquals(dark, image.getRGB(7, 1));
        assertEquals(light, image.getRGB(9, 2));
        assertEquals(light, image.getRGB(7, 3));
        // The 3D calls restore the drawing colour afterwards.
        assertEquals(grey, g.getColor());
    }

    @Test
    public void translationAndClipsCombineAndCopiesKeepTheirOwnState() {
        g.translate(2, 2);
        // In translated coordinates the first clip is 0..5 square and the second spans x 3..12 and
        // y -5..1. Their intersection is (3,0,3,2), which is device x 5..7 and y 2..3.
        g.clipRect(0, 0, 6, 6);
        g.clipRect(3, -5, 10, 7);
        assertEquals(new Rectangle(3, 0, 3, 2), g.getClipBounds());
        Graphics copy = g.create();
        // The copy's own translation shifts its clip bounds by one, to x 2, and leaves g
        // unchanged.
        copy.translate(1, 0);
        assertEquals(new Rectangle(2, 0, 3, 2), copy.getClipBounds());
        copy.setColor(Color.white);
        copy.setClip(null);
        assertNull(copy.getClipBounds());
        copy.dispose();
        // After dispose, the copy draws nothing and create() returns null.
        copy.fillRect(0, 0, 16, 16);
        assertNull(copy.create());
        // Only the clipped device block x 5..7, y 2..3 fills. It fills black because the copy's
        // white and null clip stayed in the copy.
        g.fillRect(0, 0, 16, 16);
        assertEquals(Color.black, g.getColor());
        // Translated (-2,-2) is device (0,0), so only that top left pixel fills.
        g.setClip(-2, -2, 1, 1);
        g.fillRect(-5, -5, 10, 10);
        // An empty clip draws nothing, and narrowing it with a negative size keeps it empty.
        g.setClip(0, 0, 0, 0);
        g.fillRect(-5, -5, 10, 10);
        g.clipRect(0, 0, -1, -1);
        g.fillRect(-5, -5, 10, 10);
        g.setClip(null);
        // With the clip removed, the new graphics starts at device (10,10) and is clipped to 2 by
        // 3 pixels, columns 10..11 and rows 10..12.
        Graphics part = g.create(8, 8, 2, 3);
        part.fillRect(0, 0, 16, 16);
        part.dispose();
        assertEquals(""
            + "#...........\n"
            + "............\n"
            + ".....###....\n"
            + ".....###....\n"
            + "............\n"
            + "............\n"
            + "............\n"
            + "............\n"
            + "............\n"
            + "............\n"
            + "..........##\n"
            + "..........##\n"
            + "..........##\n", picture(12, 13));
    }

    @Test
    public void xorModeFlipsWhatItDrawsOverUntilPaintModeAndClearRectKeepsTheMode() throws Exception {
        // Opaque black at x 0..3 in rows 0 and 1.
        g.fillRect(0, 0, 4, 2);
        g.setXORMode(Color.white);
        // XOR with black as the colour and white as the XOR colour flips the colour bits. Black at
        // x 2 and 3 becomes 0xffffffff, while transparent x 4 and 5 become 0x00ffffff with alpha
        // still zero.
        g.fillRect(2, 0, 4, 1);
        g.setDVBComposite(DVBAlphaComposite.getInstance(DVBAlphaComposite.SRC_OVER, 0.5f));
        // An image clears to transparent, whatever the mode and composite, and keeps both.
        g.clearRect(0, 1, 2, 1);
        g.setDVBComposite(DVBAlphaComposite.Src);
        // Still in XOR mode, now with the Src composite, the black pixel (2,1) flips to white as
        // well.
        g.fillRect(2, 1, 1, 1);
        assertEquals(0xffffffff, image.getRGB(2, 0));
        assertEquals(0xffffffff, image.getRGB(2, 1));
        assertEquals(0x00ffffff, image.getRGB(4, 0));
        // Flipping a second time turns the white back to black.
        g.fillRect(2, 0, 1, 1);
        assertEquals(BLACK, image.getRGB(2, 0));
        g.setPaintMode();
        // Paint mode draws plain black over column 5, whatever was there.
        g.fillRect(5, 0, 1, 2);
        assertEquals(""
            + "###oo#\n"
            + "..o#.#\n", picture(6, 2));
    }

    @Test
    public void copyAreaMovesWhatLiesInsideTheImageByTheGivenDistance() {
        g.fillRect(0, 0, 2, 1);
        // The second black pixel goes to device (3,2). The copyArea below, still translated,
        // copies it to (5,3).
        g.translate(3, 2);
        g.fillRect(0, 0, 1, 1);
        g.copyArea(0, 0, 1, 1, 2, 1);
        g.translate(-3, -2);
        // The source spans x -2..1 of row 0. Only x 0 and 1 lie inside the image; they land at x 5
        // and 6, while x 3 and 4 stay empty.
        g.copyArea(-2, 0, 4, 1, 5, 0);
        // A zero distance leaves the image unchanged.
        g.copyArea(0, 0, 1, 1, 0, 0);
        assertEquals(""
            + "##...##.\n"
            + "........\n"
            + "...#....\n"
            + ".....#..\n", picture(8, 4));
    }

    /**
     * The timeout makes the test fail if line drawing never finishes.
     */
    @Test(timeout = 10000)
    public void steepAndShallowLinesEndAndStayOnTheirPixels() {
        dispose();
        image = new DVBBufferedImage(48, 32);
        g = image.createGraphics();
        g.setColor(Color.black);
        g.drawLine(10, 10, 40, 30);
        // The polygon's closing edge runs the same diagonal backwards, from (40,30) to (10,10).
        g.drawPolygon(new int[] { 10, 40, 40 }, new int[] { 10, 10, 30 }, 3);
        // The line goes four across and one down. At x 21 the exact y is 2.25, so the pixel stays
        // in row 2.
        g.drawLine(20, 2, 24, 3);
        assertEquals(BLACK, image.getRGB(10, 10));
        assertEquals(BLACK, image.getRGB(11, 11));
        assertEquals(BLACK, image.getRGB(40, 30));
        assertEquals(BLACK, image.getRGB(21, 2));
        assertEquals(0, image.getRGB(21, 3));
    }

    @Test
    public void polygonsContainThePointsInsideTheirEdges() {
        Polygon square = new Polygon(new int[] { 0, 10, 10, 0 }, new int[] { 0, 0, 10, 10 }, 4);
        Polygon triangle = new Polygon(new int[] { 0, 10, 5 }, new int[] { 0, 0, 10 }, 3);
        assertTrue(square.contains(5, 5));
        assertTrue(square.contains(2, 8));
        // At y 3 the triangle's left edge is at x 1.5, so (2,3) is inside.
        assertTrue(triangle.contains(2, 3));
        // At y 8 the edges are at x 4 and x 6, so x 1 and x 9 lie outside.
        assertFalse(triangle.contains(1, 8));
        assertFalse(triangle.contains(9, 8));
    }
}
