/*
 * Checks how IxcPermission parses action strings, matches wildcard names and defines equality.
 * Also checks the PermissionCollection that IxcPermission creates. The expected values show that
 * actions ignore case and surrounding spaces and always come out as "bind,lookup" in that order.
 * Unknown actions are dropped.
 */
package javax.microedition.xlet.ixc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.PermissionCollection;
import java.util.PropertyPermission;

import org.junit.Test;

/** IxcPermission names, actions and collections. */
public class IxcPermissionTest {
    private static IxcPermission p(String name, String actions) {
        return new IxcPermission(name, actions);
    }

    @Test
    public void namesActionsImpliesAndEquals() {
        // " Lookup , BIND " gives "bind,lookup": trimmed, lower-cased and put in fixed order.
        assertEquals("bind,lookup", p("x", " Lookup , BIND ").getActions());
        // "write" is not an IxcPermission action, so nothing is left.
        assertEquals("", p("x", "write").getActions());
        assertTrue(p("*", "bind").implies(p("any/name", "bind")));
        assertTrue(p("svc/*", "lookup").implies(p("svc/a/b", "lookup")));
        assertFalse(p("svc/*", "lookup").implies(p("svcx", "lookup")));
        assertFalse(p("svc", "lookup").implies(p("svc/a", "lookup")));
        assertTrue(p("svc", "bind,lookup").implies(p("svc", "lookup")));
        // The implying permission must cover every action that is asked for.
        assertFalse(p("svc", "bind").implies(p("svc", "lookup")));
        assertFalse(p("svc", "bind").implies(p("svc", "bind,lookup")));
        // A permission with no actions implies nothing, even with the name "*".
        assertFalse(p("*", "").implies(p("svc", "")));
        // A permission of another type is never implied.
        assertFalse(p("*", "bind,lookup").implies(new PropertyPermission("*", "read")));
        assertEquals(p("svc", "lookup,bind"), p("svc", "bind,lookup"));
        // Equal permissions hash alike whatever the order of their actions, as the equals contract
        // requires.
        assertEquals(p("svc", "lookup,bind").hashCode(), p("svc", "bind,lookup").hashCode());
        assertFalse(p("svc", "bind").equals(p("svc", "lookup")));
        assertFalse(p("svc", "bind").equals(p("other", "bind")));
    }

    @Test
    public void aCollectionImpliesWhatAnyOfItsPermissionsOrTheirActionsTogetherImply() {
        PermissionCollection c = p("a", "bind").newPermissionCollection();
        // A new collection is empty, even though a permission created it.
        assertFalse(c.implies(p("a", "bind")));
        c.add(p("a", "bind"));
        c.add(p("svc/*", "lookup"));
        c.add(p("*", "bind"));
        assertTrue(c.implies(p("a", "bind")));
        assertTrue(c.implies(p("svc/x", "lookup")));
        assertFalse(c.implies(p("b", "lookup")));
        // Bind from "*" and lookup from "svc/*" together.
        assertTrue(c.implies(p("svc/x", "bind,lookup")));
        // Nothing in c grants lookup on "a", so this combined request fails.
        assertFalse(c.implies(p("a", "bind,lookup")));
        c.setReadOnly();
        try {
            // After setReadOnly, add throws SecurityException, as PermissionCollection specifies.
            c.add(p("b", "lookup"));
            fail();
        } catch (SecurityException e) {
        }
    }
}
