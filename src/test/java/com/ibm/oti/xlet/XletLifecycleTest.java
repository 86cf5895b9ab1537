/*
 * Drives LifecycleXlet inside the test's own JVM through XletApplication's lifecycle methods. Each
 * state change is read from a queue that a listener fills. The single argument chooses how the
 * test Xlet answers, for example by vetoing a conditional destroy. expect waits up to ten seconds
 * for the next change, so a call that changes no state is followed by no expect.
 */
package com.ibm.oti.xlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The Xlet lifecycle driven through XletApplication and its command pipe, with no screen. */
public class XletLifecycleTest {
    /**
     * Filled on whatever thread reports the change. The timeout of poll in expect turns a missing
     * change into a failure instead of a hang.
     */
    private final BlockingQueue states = new LinkedBlockingQueue();
    private final XletApplicationManager manager = new XletApplicationManager();

    private XletApplication create(String mode) throws Exception {
        manager.addXletListener(new XletListener() {
            public void xletAdded(XletApplication app) {
            }
            public void xletRemoved(XletApplication app, XletApplication next) {
            }
            public void xletStateChanged(XletApplication app, XletState state) {
                states.add(state.toString());
            }
        });
        // The directory or jar the test Xlet class came from, passed on as the Xlet's class path.
        String path = new File(testxlets.LifecycleXlet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        XletApplication app = new XletApplication("testxlets.LifecycleXlet", path, new String[] { mode });
        manager.createXlet(app);
        assertEquals("Loaded", app.getXletState().toString());
        // The Xlet comes from its own loader whose parent is the boot loader, not from the test's copy.
        assertSame(null, app.getClassLoader().getParent());
        return app;
    }

    private void expect(String state) throws InterruptedException {
        assertEquals(state, states.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void goesFromLoadedThroughPausedAndActiveToDestroyed() throws Exception {
        XletApplication app = create("veto-destroy");
        app.initXlet();
        expect("Paused");
        app.startXlet();
        expect("Active");
        app.pauseXlet();
        expect("Paused");
        // A vetoed conditional destroy keeps the Xlet, so the next start still applies.
        app.destroyXlet(false);
        app.startXlet();
        expect("Active");
        app.destroyXlet(true);
        expect("Destroyed");
    }

    @Test
    public void refusedStartStaysPaused() throws Exception {
        XletApplication app = create("refuse-start");
        app.initXlet();
        expect("Paused");
        app.startXlet();
        // The refused start reports no Active, so the next change seen is Destroyed; in this mode
        // the conditional destroy is not vetoed.
        app.destroyXlet(false);
        expect("Destroyed");
    }
}
