/*
 * Exercises the library's java.beans classes. PropertyChangeSupport skips changes whose old and
 * new values are equal and stops notifying removed listeners. VetoableChangeSupport rolls a vetoed
 * change back. Beans.instantiate builds a bean from its class or from a serialized resource. Every
 * Listener appends to the same log, so the assertions check the order of notification across all
 * listeners.
 */
package beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testutil.ProgramRun;

/**
 * The library's java.beans. A test class cannot live in a java.* package, hence this package.
 */
public class JavaBeansTest {
    /**
     * Shared by every Listener so one list records the order across them.
     */
    private final List log = new ArrayList();

    /**
     * Public, static, with a no-argument constructor and Serializable, so Beans.instantiate can
     * create it by name and serialization can restore value.
     */
    public static class Bean implements Serializable {
        public int value = 1;
    }

    /** Logs each change as "NAME: PROPERTY OLD->NEW" and vetoes any new value "bad" if asked to. */
    class Listener implements PropertyChangeListener, VetoableChangeListener {
        final String name;
        final boolean vetoBad;

        Listener(String name, boolean vetoBad) {
            this.name = name;
            this.vetoBad = vetoBad;
        }

        public void propertyChange(PropertyChangeEvent e) {
            log.add(name + ": " + e.getPropertyName() + " " + e.getOldValue() + "->" + e.getNewValue());
        }

        /**
         * Logs before deciding on the veto, so even the vetoing listener's notice of the rejected
         * change is in the log.
         */
        public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
            propertyChange(e);
            if (vetoBad && "bad".equals(e.getNewValue())) {
                throw new PropertyVetoException("no", e);
            }
        }
    }

    @Test
    public void propertyChangeSupportFiresRealChangesToItsListeners() {
        PropertyChangeSupport support = new PropertyChangeSupport(this);
        Listener a = new Listener("a", false);
        support.addPropertyChangeListener(a);
        support.addPropertyChangeListener(new Listener("b", false));
        support.firePropertyChange("colour", "red", "blue");
        // Old and new values are equal, so no listener hears this one.
        support.firePropertyChange("colour", "blue", "blue");
        support.removePropertyChangeListener(a);
        // With a null old value the change is fired; a is gone, so only b logs it.
        support.firePropertyChange("colour", null, "green");
        assertEquals(Arrays.asList(new Object[] { "a: colour red->blue", "b: colour red->blue", "b: colour null->green" }), log);
    }

    @Test
    public void vetoableChangeSupportUndoesAVetoedChange() throws Exception {
        VetoableChangeSupport support = new VetoableChangeSupport(this);
        support.addVetoableChangeListener(new Listener("a", false));
        support.addVetoableChangeListener(new Listener("v", true));
        support.addVetoableChangeListener(new Listener("c", false));
        // Accepted by all three listeners.
        support.fireVetoableChange("mood", "good", "fine");
        try {
            // v throws after a and v have logged it. c never sees fine->bad, then all three hear
            // bad->fine as the undo.
            support.fireVetoableChange("mood", "fine", "bad");
            fail("not vetoed");
        } catch (PropertyVetoException e) {
            // The exception carries the rejected change, not the undo.
            assertEquals("bad", e.getPropertyChangeEvent().getNewValue());
        }
        // The veto stops the change before c, then everyone hears it undone.
        assertEquals(Arrays.asList(new Object[] { "a: mood good->fine", "v: mood good->fine", "c: mood good->fine",
                "a: mood fine->bad", "v: mood fine->bad", "a: mood bad->fine", "v: mood bad->fine", "c: mood bad->fine" }), log);
    }

    @Test
    public void instantiateMakesABeanFromItsClassOrFromASerializedResource() throws Exception {
        // A null loader instantiates by class name, using the binary name with $ for the nested
        // class; value 1 comes from the field initializer.
        assertEquals(1, ((Bean) Beans.instantiate(null, "beans.JavaBeansTest$Bean")).value);

        // A fresh temp file name, deleted so it can be reused as a directory.
        File dir = File.createTempFile("beans", "");
        dir.delete();
        new File(dir, "saved").mkdirs();
        Bean bean = new Bean();
        bean.value = 7;
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "saved/bean.ser")));
        out.writeObject(bean);
        out.close();
        ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
        // "saved.bean" is looked up as saved/bean.ser through the loader. The value 7 shows it was
        // deserialized rather than newly constructed.
        assertEquals(7, ((Bean) Beans.instantiate(loader, "saved.bean")).value);
        // The classes of a serialized bean come from the given loader, which has its own copy here.
        new File(dir, "plug").mkdirs();
        out = new ObjectOutputStream(new FileOutputStream(new File(dir, "plug/Gadget.ser")));
        out.writeObject(bean);
        out.close();
        // A null parent means Bean is loaded by this loader from the test classes directory and
        // not from the application loader.
        ClassLoader plugins = new URLClassLoader(new URL[] { dir.toURI().toURL(), new File(ProgramRun.testClasses()).toURI().toURL() }, null);
        // The restored object's class must come from plugins, the loader given to instantiate.
        assertSame(plugins, Beans.instantiate(plugins, "plug.Gadget").getClass().getClassLoader());
    }
}
