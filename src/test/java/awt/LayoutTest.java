/*
 * Tests BorderLayout, FlowLayout, GridLayout, CardLayout and GridBagLayout by placing Box leaves
 * of known size and comparing child bounds and container sizes with figures worked out in the
 * assertions. Box fixes the preferred size and halves it for the minimum, so every expected number
 * follows from those two rules plus the gaps and insets given. Most tests size a plain container
 * and call doLayout; the first lays out by showing the frame, and one runs an xlet through
 * ProgramRun and samples screen pixels.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import org.junit.After;
import org.junit.Test;

import testutil.ProgramRun;

/** The five layouts place children by their rules; containers report the sizes those rules give. */
public class LayoutTest {
    /**
     * Only the first test shows this frame; dispose() releases it after every test.
     */
    final Frame frame = new Frame();

    /** A leaf with a fixed preferred size and half of it as minimum size. */
    static class Box extends Component {
        final int w;
        final int h;

        Box(int w, int h) {
            this.w = w;
            this.h = h;
        }

        public Dimension getPreferredSize() {
            return new Dimension(w, h);
        }

        public Dimension getMinimumSize() {
            // Integer division halves the size, so a Box(5, 30) has a minimum of 2x15.
            return new Dimension(w / 2, h / 2);
        }
    }

    static Container panel(LayoutManager layout) {
        Container c = new Container();
        c.setLayout(layout);
        return c;
    }

    static void assertBounds(int x, int y, int w, int h, Component c) {
        assertEquals(new Rectangle(x, y, w, h), c.getBounds());
    }

    static void assertSize(int w, int h, Dimension d) {
        // Compares "WxH" strings so a failure prints both sizes in one readable form.
        assertEquals(w + "x" + h, d.width + "x" + d.height);
    }

    /**
     * One character per child in child order: "#" for visible, "." for hidden.
     */
    static String visible(Container c) {
        String s = "";
        for (int i = 0; i < c.getComponentCount(); i++) {
            s += c.getComponent(i).isVisible() ? "#" : ".";
        }
        return s;
    }

    @After
    public void dispose() {
        frame.dispose();
    }

    @Test
    public void showingAFrameLaysOutItsBorderLayoutAndTheGridAndFlowPanelsInIt() {
        Box north = new Box(50, 20);
        Container west = panel(new GridLayout(2, 0, 4, 2));
        Box[] cells = new Box[5];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Box(10, 10);
            west.add(cells[i]);
        }
        Container center = panel(new FlowLayout(FlowLayout.LEFT, 2, 3));
        Box c1 = new Box(100, 10);
        Box c2 = new Box(120, 20);
        Box c3 = new Box(50, 10);
        center.add(c1);
        center.add(c2);
        center.add(c3);
        frame.setLayout(new BorderLayout(5, 6));
        frame.add(north, BorderLayout.NORTH);
        frame.add(center);
        // West is inserted at index 0, ahead of north and center, which a BorderLayout places by
        // constraint, not by order.
        frame.add(west, "West", 0);
        frame.setBounds(0, 0, 300, 200);
        frame.setVisible(true);

        // The frame adds no insets here: north keeps its preferred height 20, west its preferred
        // width 3*10 + 2*4 = 38, and the gaps put the middle row at y 20 + 6 and center at x 38 +
        // 5.
        assertBounds(0, 0, 300, 20, north);
        assertBounds(0, 26, 38, 174, west);
        assertBounds(43, 26, 257, 174, center);
        // GridLayout(2, 0): 5 cells take 3 columns of (38 - 2*4) / 3 and 2 rows of (174 - 2) / 2.
        assertBounds(0, 0, 10, 86, cells[0]);
        assertBounds(28, 0, 10, 86, cells[2]);
        // cells[4] is the second cell of the second row, at x 10 + 4 and y 86 + 2.
        assertBounds(14, 88, 10, 86, cells[4]);
        // FlowLayout: what does not fit in 257 - 2*2 wraps; a row centres its children vertically.
        assertBounds(2, 8, 100, 10, c1);
        assertBounds(104, 3, 120, 20, c2);
        // The first row is 20 high because of c2, so c1 is centred at 3 + (20 - 10) / 2 = 8; c3
        // would end at 224 + 2 + 50 = 276, past the row, so it wraps to y 3 + 20 + 3 = 26.
        assertBounds(2, 26, 50, 10, c3);
        // BorderLayout: the widest row, the heights of the rows and the gaps.
        assertSize(38 + 5 + (2 + 102 + 122 + 52), 20 + 6 + (3 + 20 + 3), frame.getPreferredSize());
    }

    @Test
    public void anXletLaidOutWithTranslucentTilesShowsThemOnTheScreen() throws Exception {
        // The two-second sleep gives the manager time to start the xlet and paint it before the
        // scripted exit.
        ProgramRun run = ProgramRun.run(new String[] { "sleep 2000", "exit 0" },
            "com.ibm.oti.xlet.XletApplicationManager", "-name:testxlets.LayoutXlet", "-path:" + ProgramRun.testClasses());
        assertEquals(run.err, 0, run.exitCode);
        // North: the title bar, 40 high.
        assertEquals(0x000080, run.pixel(100, 39));
        // Center: three tiles of (320 - 2*10) / 3 from y 40 to 210; red of alpha 128 shows half
        // bright over the black video and blends with the white stripe across the middle.
        assertEquals(0x800000, run.pixel(160, 40));
        assertEquals(0xff7f7f, run.pixel(160, 120));
        assertEquals(0xc00000, run.pixel(319, 209));
        assertEquals(0x000000, run.pixel(105, 60));
        // South: three 20x20 squares centred in a row 30 high.
        assertEquals(0x00ff00, run.pixel(125, 215));
        assertEquals(0x000000, run.pixel(147, 225));
        assertEquals(0x00ff00, run.pixel(194, 234));
        assertEquals(0x000000, run.pixel(195, 225));
    }

    @Test
    public void gridSizesCountColumnsFromRowsOrFromColumnsAndFlowSizesOneRow() {
        // Five children with 2 fixed rows need ceil(5/2) = 3 columns; with 3 fixed columns they
        // need ceil(5/3) = 2 rows.
        Container byRows = panel(new GridLayout(2, 0, 4, 2));
        Container byColumns = panel(new GridLayout(0, 3, 4, 2));
        Container flow = panel(new FlowLayout());
        for (int i = 0; i < 5; i++) {
            byRows.add(new Box(10, 20));
            byColumns.add(new Box(10, 20));
            flow.add(new Box(10, 20));
        }
        // 2 rows of 3 columns either way.
        assertSize(3 * 10 + 2 * 4, 2 * 20 + 2, byRows.getPreferredSize());
        assertSize(3 * 10 + 2 * 4, 2 * 20 + 2, byColumns.getPreferredSize());
        // Minimum sizes use the halved 5x10 boxes in the same grid.
        assertSize(3 * 5 + 2 * 4, 2 * 10 + 2, byColumns.getMinimumSize());
        // A FlowLayout with default gaps sizes everything as one row: 5 before each child and
        // after the last one, plus 5 above and below.
        assertSize(5 + 5 * (10 + 5), 5 + 20 + 5, flow.getPreferredSize());
        assertSize(5 + 5 * (5 + 5), 5 + 10 + 5, flow.getMinimumSize());
    }

    @Test
    public void cardLayoutShowsOneCardAtATimeAndWrapsAround() {
        CardLayout cards = new CardLayout(3, 4);
        Container deck = panel(cards);
        Box one = new Box(10, 10);
        deck.add(one, "one");
        deck.add(new Box(20, 5), "two");
        deck.add(new Box(5, 30), "three");
        deck.setSize(100, 50);
        deck.doLayout();
        assertEquals("#..", visible(deck));
        // The gaps 3 and 4 shrink the card to 100 - 2*3 by 50 - 2*4; the preferred size is the
        // largest card width and height plus the same gaps.
        assertBounds(3, 4, 94, 42, one);
        assertSize(20 + 6, 30 + 8, deck.getPreferredSize());

        cards.next(deck);
        assertEquals(".#.", visible(deck));
        cards.last(deck);
        assertEquals("..#", visible(deck));
        // next from the last card wraps round to the first.
        cards.next(deck);
        assertEquals("#..", visible(deck));
        // previous from the first card wraps round to the last.
        cards.previous(deck);
        assertEquals("..#", visible(deck));
        cards.show(deck, "two");
        assertEquals(".#.", visible(deck));
        // An unknown name leaves the card shown unchanged.
        cards.show(deck, "none");
        assertEquals(".#.", visible(deck));
        cards.first(deck);
        assertEquals("#..", visible(deck));
        // Removing the card on show brings the next one up.
        deck.remove(one);
        assertEquals("#.", visible(deck));
    }

    @Test
    public void gridBagPlacesRowsByRemainderAndRelativeAndCentresInsideTheInsets() {
        GridBagLayout bag = new GridBagLayout();
        Container form = panel(bag);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        Box a1 = new Box(10, 10);
        Box a2 = new Box(20, 10);
        Box a3 = new Box(30, 10);
        Box wide = new Box(40, 20);
        Box left = new Box(10, 10);
        Box last = new Box(10, 10);
        form.add(a1, c);
        form.add(a2, c);
        // REMAINDER makes a3 end its row, so the next component starts row 1.
        c.gridwidth = GridBagConstraints.REMAINDER;
        form.add(a3, c);
        // Still REMAINDER, wide spans the whole row and fills its cell.
        c.fill = GridBagConstraints.BOTH;
        form.add(wide, c);
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        form.add(left, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.SOUTHEAST;
        // Weights only on the last component give its column and its row all of the extra space.
        c.weightx = 1;
        c.weighty = 1;
        form.add(last, c);

        // Columns 20, 30, 40 wide; rows 20, 30, 20 high.
        assertSize(90, 70, form.getPreferredSize());
        form.setSize(110, 80);
        form.doLayout();
        assertBounds(5, 5, 10, 10, a1);
        assertBounds(25, 5, 20, 10, a2);
        // The last column took all 20 extra pixels, so a3's cell is x 50 to 110, 50 wide inside
        // the insets, and a3 is centred at 55 + (50 - 30) / 2 = 65.
        assertBounds(65, 5, 30, 10, a3);
        // wide fills its full-width cell less the insets: 110 - 10 wide, at y 20 + 5.
        assertBounds(5, 25, 100, 20, wide);
        // RELATIVE spans up to the last column; the weights gave the last column and row the rest.
        assertBounds(20, 55 + 5, 10, 10, left);
        // SOUTHEAST puts last into the bottom right corner of its cell, within the 5-pixel insets.
        assertBounds(110 - 5 - 10, 80 - 5 - 10, 10, 10, last);
    }

    @Test
    public void gridBagGivesEachComponentItsOwnCell() {
        // A fixed column with a relative row starts at row 0 of an empty column.
        Container columns = panel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        columns.add(new Box(10, 10), c);
        c.gridx = 1;
        columns.add(new Box(10, 10), c);
        assertSize(20, 10, columns.getPreferredSize());
        // Null constraints give each component its own copy of the defaults.
        GridBagLayout bag = new GridBagLayout();
        Container row = panel(bag);
        Box a = new Box(10, 10);
        Box b = new Box(10, 10);
        row.add(a);
        row.add(b);
        // Setting null constraints must not make both boxes share one cell; they still sit side by
        // side, 20 wide.
        bag.setConstraints(a, null);
        bag.setConstraints(b, null);
        assertSize(20, 10, row.getPreferredSize());
        // Children added before the layout was set get the defaults too.
        Container late = panel(null);
        late.add(new Box(10, 10));
        late.add(new Box(10, 10));
        late.setLayout(new GridBagLayout());
        assertSize(20, 10, late.getPreferredSize());
        // A relative component two rows high passes an empty row above a filled one.
        Container rows = panel(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        rows.add(new Box(10, 10), c);
        c = new GridBagConstraints();
        c.gridheight = 2;
        Box tall = new Box(10, 10);
        rows.add(tall, c);
        rows.setSize(20, 10);
        rows.doLayout();
        // Column 0 is taken at row 1, so tall lands in column 1, at x 10 and y 0.
        assertBounds(10, 0, 10, 10, tall);
    }

    @Test
    public void gridBagColumnWidthsBeyondTheComponentsAddWeightlessColumns() {
        GridBagLayout bag = new GridBagLayout();
        bag.columnWidths = new int[] { 10, 10, 10 };
        Container form = panel(bag);
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        form.add(new Box(10, 10), c);
        form.setSize(50, 10);
        form.doLayout();
        // The one weighted column takes all 20 of the extra width.
        assertEquals(30, bag.getLayoutDimensions()[0][0]);
        // All three columns named by columnWidths count, though only one holds a component.
        assertEquals(3, bag.getLayoutWeights()[0].length);
    }

    @Test
    public void containersSizeThemselvesByTheirLayout() {
        Container border = panel(new BorderLayout(2, 3));
        border.add(new Box(50, 10), BorderLayout.NORTH);
        border.add(new Box(60, 12), BorderLayout.SOUTH);
        border.add(new Box(16, 20), BorderLayout.EAST);
        border.add(new Box(10, 20), BorderLayout.WEST);
        border.add(new Box(30, 40), BorderLayout.CENTER);
        // Width is the larger of the south child (60) and the middle row 10 + 2 + 30 + 2 + 16 =
        // 60; height stacks north, the tallest middle child and south with both vertical gaps.
        assertSize(60, 40 + 10 + 3 + 12 + 3, border.getPreferredSize());
        // With the halved minimum sizes the middle row, 5 + 2 + 15 + 2 + 8 = 32, is wider than
        // south's 15.
        assertSize(5 + 2 + 8 + 2 + 15, 20 + 5 + 3 + 6 + 3, border.getMinimumSize());
        assertSize(Integer.MAX_VALUE, Integer.MAX_VALUE, border.getMaximumSize());
        // With no layout manager, preferred and maximum sizes follow the container's current size.
        Container none = panel(null);
        none.setSize(7, 8);
        assertSize(7, 8, none.getPreferredSize());
        assertSize(7, 8, none.getMaximumSize());
    }

    @Test
    public void layoutsRefuseConstraintsTheyDoNotKnow() {
        // Each layout gets a constraint of a kind it does not accept: an unknown BorderLayout
        // name, a non-string card name, Insets for GridBagLayout.
        Object[][] cases = { { new BorderLayout(), "Middle" }, { new CardLayout(), Integer.valueOf(1) },
            { new GridBagLayout(), new Insets(0, 0, 0, 0) } };
        for (int i = 0; i < cases.length; i++) {
            try {
                panel((LayoutManager) cases[i][0]).add(new Box(1, 1), cases[i][1]);
                fail("accepted " + cases[i][1]);
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            // A grid with neither rows nor columns fixed is refused.
            new GridLayout(0, 0);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
