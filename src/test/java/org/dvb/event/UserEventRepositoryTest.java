/*
 * Checks that a UserEventRepository stores keys as pressed and released pairs and holds one entry
 * per event type and code, and that OverallRepository supplies default keys. The keys helper
 * flattens a repository into "TYPE CODE" strings, so each test can compare both the held events
 * and their order in a single assertion.
 */
package org.dvb.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** User event repositories and the events they hold. */
public class UserEventRepositoryTest {

    /** The repository's events as "TYPE CODE" strings, in order. */
    private static List keys(UserEventRepository r) {
        UserEvent[] events = r.getUserEvent();
        List out = new ArrayList();
        for (int i = 0; i < events.length; i++) {
            out.add(events[i].getType() + " " + events[i].getCode());
        }
        return out;
    }

    @Test
    public void keysAreAddedAndRemovedAsPressedAndReleasedPairs() {
        UserEventRepository r = new UserEventRepository("keys");
        r.addKey(KeyEvent.VK_ENTER);
        r.addAllArrowKeys();
        // Types 401 and 402 are KeyEvent.KEY_PRESSED and KEY_RELEASED. ENTER (10) comes first,
        // then the arrows in the order left 37, right 39, up 38, down 40, with each press before
        // its release.
        assertEquals(Arrays.asList(new Object[] { "401 10", "402 10", "401 37", "402 37", "401 39", "402 39", "401 38", "402 38", "401 40", "402 40" }), keys(r));
        r.removeKey(KeyEvent.VK_ENTER);
        r.removeAllArrowKeys();
        r.addAllNumericKeys();
        r.addAllColourKeys();
        // Ten numeric keys and four colour keys at two events each give 28. The list starts with
        // pressed 0 (code 48), which shows the earlier removals left nothing behind.
        assertEquals(28, r.getUserEvent().length);
        assertEquals("401 48", keys(r).get(0));
        assertEquals("402 406", keys(r).get(27));
        r.removeAllNumericKeys();
        r.removeAllColourKeys();
        // Removing both groups empties the repository, so the typed event added next sits at index
        // 0.
        assertEquals(0, r.getUserEvent().length);

        // A typed character is kept with its char; the stored event has the manager as source.
        r.addUserEvent(new UserEvent(this, UserEvent.UEF_KEY_EVENT, 'x', 1234L));
        UserEvent e = r.getUserEvent()[0];
        assertEquals(KeyEvent.KEY_TYPED, e.getType());
        assertEquals('x', e.getKeyChar());
        assertEquals(UserEvent.UEF_KEY_EVENT, e.getFamily());
        assertSame(EventManager.getInstance(), e.getSource());
        assertEquals("keys", r.getName());
    }

    @Test
    public void anEventIsHeldOnceWhateverItsSourceTimeAndModifiers() {
        UserEventRepository r = new UserEventRepository("once");
        UserEvent shiftUp = new UserEvent(this, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, InputEvent.SHIFT_MASK, 99L);
        r.addUserEvent(shiftUp);
        r.addKey(KeyEvent.VK_UP);
        // The shifted UP press already counts as pressed UP, so addKey adds only the released
        // event. Adding it again would have shown a second "401 38".
        assertEquals(Arrays.asList(new Object[] { "401 38", "402 38" }), keys(r));
        r.removeUserEvent(shiftUp);
        // Removing shiftUp takes out the held press by type and code and leaves the release.
        assertEquals(Arrays.asList(new Object[] { "402 38" }), keys(r));
        // The events themselves are equal only when every field, time and source included, is.
        assertFalse(shiftUp.equals(new UserEvent(this, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP, InputEvent.SHIFT_MASK, 100L)));
        assertTrue(shiftUp.isShiftDown() && !shiftUp.isControlDown() && !shiftUp.isAltDown() && !shiftUp.isMetaDown());
        // A KEY_PRESSED event built from a key code has no char, so getKeyChar reports
        // CHAR_UNDEFINED.
        assertEquals(KeyEvent.CHAR_UNDEFINED, shiftUp.getKeyChar());
    }

    @Test
    public void overallRepositoryFallsBackToTheDefaultKeysWhenThePlatformHasNone() {
        List k = keys(new OverallRepository());
        // With no platform keys the repository falls back to a default set of 34 events. The spot
        // checks include ENTER, ESCAPE (27) and the 403 and 406 codes.
        assertEquals(34, k.size());
        assertTrue(k.containsAll(Arrays.asList(new Object[] { "401 10", "402 10", "401 27", "401 403", "402 406" })));
    }
}
