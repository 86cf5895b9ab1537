/*
 * Uses the registries of two XletApplications, A and B, which are built here and never started.
 * The tests check bind, lookup, rebind, unbind, list and unbindAll. The Xlet that bound a name
 * gets its own object back from lookup, while the other Xlet gets a java.lang.reflect.Proxy stub
 * that forwards calls. Each test unbinds its names at the end so later tests start without them.
 * The last test creates an Xlet through the manager to show that destroying it removes its
 * bindings.
 */
package javax.microedition.xlet.ixc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.oti.xlet.XletApplication;
import com.ibm.oti.xlet.XletApplicationManager;
import com.ibm.oti.xlet.XletListener;
import com.ibm.oti.xlet.XletState;

import testutil.ProgramRun;

/** The registry Xlets share, used through two contexts; the names are global to the VM. */
public class IxcRegistryTest {
    /**
     * A valid remote interface: it extends Remote and every method declares RemoteException.
     */
    public interface Counter extends Remote {
        int get() throws RemoteException;
    }

    public static class CounterImpl implements Counter {
        private final int value;

        public CounterImpl(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }
    }

    /**
     * Breaks the rules because its method declares no RemoteException; binding an implementation
     * throws StubException.
     */
    public interface NoRemoteException extends Remote {
        void run();
    }

    public static class NoRemoteExceptionImpl implements NoRemoteException {
        public void run() {
        }
    }

    /**
     * Breaks the rules through its Object parameter, so binding an implementation is refused as
     * well.
     */
    public interface ObjectParameter extends Remote {
        void take(Object o) throws RemoteException;
    }

    public static class ObjectParameterImpl implements ObjectParameter {
        public void take(Object o) {
        }
    }

    /**
     * Plain XletApplications with an empty path and no arguments are enough to get a registry.
     */
    private final IxcRegistry a = IxcRegistry.getRegistry(new XletApplication("A", "", new String[0]));
    private final IxcRegistry b = IxcRegistry.getRegistry(new XletApplication("B", "", new String[0]));

    private static List names(IxcRegistry r) {
        return Arrays.asList(r.list());
    }

    @Test
    public void bindLookupRebindUnbindListAndUnbindAll() throws Exception {
        CounterImpl one = new CounterImpl(1);
        a.bind("reg/counter", one);
        // The owner gets its object back; another Xlet gets a stub that calls it.
        assertSame(one, a.lookup("reg/counter"));
        Counter stub = (Counter) b.lookup("reg/counter");
        assertTrue(stub instanceof Proxy);
        assertEquals(1, stub.get());
        try {
            // A name that A holds cannot be bound again from B.
            b.bind("reg/counter", new CounterImpl(2));
            fail();
        } catch (AlreadyBoundException e) {
        }
        a.rebind("reg/counter", new CounterImpl(3));
        // rebind replaces the object under the same name, so B's new lookup calls the new object
        // and gets 3.
        assertEquals(3, ((Counter) b.lookup("reg/counter")).get());
        assertTrue(names(b).contains("reg/counter"));
        a.unbind("reg/counter");
        // After unbind the name is gone for every Xlet.
        assertTrue(!names(b).contains("reg/counter"));
        try {
            b.lookup("reg/counter");
            fail();
        } catch (NotBoundException e) {
        }
        try {
            // Unbinding a name a second time fails.
            a.unbind("reg/counter");
            fail();
        } catch (NotBoundException e) {
        }
        // unbindAll drops only the caller's own names.
        a.bind("reg/a1", new CounterImpl(4));
        a.bind("reg/a2", new CounterImpl(5));
        b.bind("reg/b", new CounterImpl(6));
        a.unbindAll();
        assertTrue(!names(b).contains("reg/a1") && !names(b).contains("reg/a2"));
        // A can still use B's binding after its own unbindAll.
        assertEquals(6, ((Counter) a.lookup("reg/b")).get());
        b.unbindAll();
    }

    @Test
    public void onlyTheOwnerMayUnbindOrRebind() throws Exception {
        a.bind("reg/owned", new CounterImpl(1));
        try {
            // B may look up A's name but may not remove it.
            b.unbind("reg/owned");
            fail();
        } catch (AccessException e) {
        }
        try {
            b.rebind("reg/owned", new CounterImpl(2));
            fail();
        } catch (AccessException e) {
        }
        // The refused rebind left A's object in place.
        assertEquals(1, ((Counter) b.lookup("reg/owned")).get());
        a.unbind("reg/owned");
    }

    @Test
    public void objectsWhoseRemoteInterfaceBreaksTheRulesAreRefused() throws Exception {
        Remote[] bad = { new NoRemoteExceptionImpl(), new ObjectParameterImpl() };
        for (int i = 0; i < bad.length; i++) {
            try {
                a.bind("reg/bad", bad[i]);
                fail();
            } catch (StubException e) {
            }
        }
        // A refused bind leaves no name behind.
        assertTrue(!names(a).contains("reg/bad"));
    }

    @Test
    public void namesOfADestroyedXletAreUnbound() throws Exception {
        final BlockingQueue states = new LinkedBlockingQueue();
        XletApplicationManager manager = new XletApplicationManager();
        manager.addXletListener(new XletListener() {
            public void xletAdded(XletApplication app) {
            }
            public void xletRemoved(XletApplication app, XletApplication next) {
            }
            public void xletStateChanged(XletApplication app, XletState state) {
                states.add(state.toString());
            }
        });
        XletApplication app = new XletApplication("testxlets.LifecycleXlet", ProgramRun.testClasses(), new String[0]);
        manager.createXlet(app);
        // The Xlet binds through its own registry before initXlet.
        IxcRegistry.getRegistry(app).bind("reg/doomed", new CounterImpl(1));
        a.bind("reg/kept", new CounterImpl(2));
        app.initXlet();
        // An unconditional destroy.
        app.destroyXlet(true);
        assertEquals("Paused", states.poll(10, TimeUnit.SECONDS));
        assertEquals("Destroyed", states.poll(10, TimeUnit.SECONDS));
        // The destroyed Xlet's name is gone, while A's name stays.
        assertTrue(!names(a).contains("reg/doomed"));
        assertTrue(names(a).contains("reg/kept"));
        a.unbind("reg/kept");
    }
}
