/*
 * Tests the EventManager singleton in two ways. In the test's own process it feeds synthetic
 * native key presses to DVBEventManagerImpl.handleEvent. It also makes whole program runs of the
 * Xlet manager with test Xlets. Party objects log user events ("NAME TYPE CODE", where 401 is
 * KEY_PRESSED and 402 is KEY_RELEASED), resource status changes and release requests into one
 * queue. taken() empties that queue up to a probe key, so the order of entries shows how the
 * manager routed keys and notified clients.
 */
package org.dvb.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.oti.pbpui.awt.impl.DVBEventManagerImpl;
import com.ibm.oti.pbpui.jni.GimletEvent;
import com.ibm.oti.pbpui.jni.GimletKeyEventParam;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.junit.After;
import org.junit.Test;

import testutil.ProgramRun;

/**
 * User event listening, exclusive access and purge. Keys from the native layer go in through
 * DVBEventManagerImpl.handleEvent as the native event thread hands them over.
 */
public class EventManagerTest {
    /**
     * A process-wide singleton, so listeners or exclusive access left by one test would change the
     * next one; dropParties clears them.
     */
    private final EventManager manager = EventManager.getInstance();
    /**
     * Filled by the thread that delivers user events and by status callbacks; taken() reads it
     * with a timeout.
     */
    private final BlockingQueue log = new LinkedBlockingQueue();
    /**
     * Each Party adds itself here when it is constructed, so dropParties can unregister it.
     */
    private final List parties = new ArrayList();

    /** A listener, status listener and resource client that logs what it gets under its name. */
    class Party implements UserEventListener, ResourceStatusListener, ResourceClient {
        final String name;
        /**
         * What requestRelease answers when another client asks for the keys this party holds;
         * false unless a test sets it.
         */
        boolean release;

        Party(String name) {
            this.name = name;
            parties.add(this);
        }

        public void userEventReceived(UserEvent e) {
            log.add(name + " " + e.getType() + " " + e.getCode());
        }

        public void statusChanged(ResourceStatusEvent e) {
            // Any other event type is logged as " ? ".
            String what = (e instanceof UserEventAvailableEvent) ? " available " : (e instanceof UserEventUnavailableEvent) ? " unavailable " : " ? ";
            log.add(name + what + ((UserEventRepository) e.getSource()).getName());
        }

        public boolean requestRelease(ResourceProxy proxy, Object requestData) {
            log.add(name + " asked for " + ((UserEventRepository) proxy).getName());
            // Answering true lets the asking client take over the keys.
            return release;
        }
    }

    @After
    public void dropParties() {
        // Runs after each test and removes all three kinds of registration a Party can have.
        for (int i = 0; i < parties.size(); i++) {
            Party p = (Party) parties.get(i);
            manager.removeUserEventListener(p);
            manager.removeExclusiveAccessToAWTEvent(p);
            manager.removeResourceStatusEventListener(p);
        }
    }

    private static UserEventRepository arrows(String name) {
        UserEventRepository r = new UserEventRepository(name);
        // The repository name is what status events and release requests report, as in "s
        // unavailable ra".
        r.addAllArrowKeys();
        return r;
    }

    /** Hands a key press to the manager as the native event thread does. */
    private static boolean press(int code) {
        // A KEY_PRESSED event with no key character; no release is ever sent.
        GimletEvent e = new GimletEvent(KeyEvent.KEY_PRESSED, new GimletKeyEventParam(code, KeyEvent.CHAR_UNDEFINED, 0));
        return ((DVBEventManagerImpl) EventManager.getInstance()).handleEvent(e);
    }

    /**
     * What was logged so far, once the manager's job thread has run everything queued before: a
     * probe key queued behind it marks the end.
     */
    private List taken() throws InterruptedException {
        Party probe = new Party("probe");
        UserEventRepository r = new UserEventRepository("probe");
        r.addKey(KeyEvent.VK_0);
        manager.addUserEventListener(probe, r);
        // VK_0 is 48, so the probe's press is logged as "probe 401 48".
        press(KeyEvent.VK_0);
        // The probe is removed right away, after its press has been handed to the manager.
        manager.removeUserEventListener(probe);
        List got = new ArrayList();
        // Collects entries until the probe's marker; a null from poll means nothing arrived within
        // ten seconds.
        for (Object s; !"probe 401 48".equals(s = log.poll(10, TimeUnit.SECONDS)); got.add(s)) {
            assertNotNull("the job thread is stuck", s);
        }
        return got;
    }

    @Test
    public void arrowKeysFromTheNativeLayerReachAnXletsListenerAlongsideAwtUntilItIsRemoved() throws Exception {
        // The Xlet stops listening once it has had the released DOWN key; AWT still gets LEFT.
        ProgramRun run = ProgramRun.run(new String[] { "sleep 1000", "key 38", "key 65", "key 40", "sleep 300", "key 37", "sleep 300", "exit 0" },
                "com.ibm.oti.xlet.XletApplicationManager", "-name:testxlets.DvbArrowXlet", "-path:" + ProgramRun.testClasses(), "-args:stop");
        assertEquals(run.err, 0, run.exitCode);
        // The two deliveries run on different threads, so their lines may interleave.
        String[] expected = { "dvb 401 38", "dvb 402 38", "dvb 401 40", "dvb 402 40", "awt 401 38", "awt 401 37" };
        for (int i = 0; i < expected.length; i++) {
            // Each dvb line must end with the name of the thread that delivered it, a JobExecQueue
            // job thread; awt lines have no suffix.
            String job = expected[i].startsWith("dvb") ? " com.ibm.oti.pbpui.util.JobExecQueue$JobThread" : "";
            assertTrue(run.out, run.out.contains(expected[i] + job + "\n"));
        }
        // A was not among the Xlet's keys, and LEFT came after its listener was removed.
        assertFalse(run.out, run.out.contains("dvb 401 65") || run.out.contains("dvb 401 37"));
    }

    @Test
    public void aDestroyedXletsExclusiveKeyGoesBackToTheSharedListeners() throws Exception {
        // The taker has the first LEFT alone and then destroys itself; the second goes to the other Xlet.
        ProgramRun run = ProgramRun.run(new String[] { "sleep 1000", "key 37", "sleep 300", "key 37", "sleep 300", "exit 0" },
                "com.ibm.oti.xlet.XletApplicationManager", "-name:testxlets.DvbArrowXlet", "-path:" + ProgramRun.testClasses(),
                "-name:testxlets.DvbTakeXlet", "-path:" + ProgramRun.testClasses());
        assertEquals(run.err, 0, run.exitCode);
        // Drops every line that does not start with "taker", leaving exactly one press and one
        // release of LEFT; the next line does the same for dvb after cutting the thread-name
        // suffix.
        assertEquals(run.out, "taker 401 37\ntaker 402 37\n", run.out.replaceAll("(?m)^(?!taker).*\n", ""));
        assertEquals(run.out, "dvb 401 37\ndvb 402 37\n", run.out.replaceAll("(?m)^(?!dvb).*\n", "").replaceAll(" com.*", ""));
    }

    @Test
    public void statusEventsCarryTheClientThatTookAccess() throws Exception {
        final BlockingQueue clients = new LinkedBlockingQueue();
        // Records the client named by each status event's RepositoryDescriptor source.
        ResourceStatusListener s = e -> clients.add(((RepositoryDescriptor) e.getSource()).getClient());
        manager.addResourceStatusEventListener(s);
        try {
            Party a = new Party("a"), c = new Party("c");
            // The form with a resource client asks for exclusive access; true means it was
            // granted.
            assertTrue(manager.addUserEventListener(a, a, arrows("ra")));
            // The status event for this grant names a as its client.
            assertSame(a, clients.poll(10, TimeUnit.SECONDS));
            assertTrue(manager.addExclusiveAccessToAWTEvent(c, arrows("rc")));
            assertSame(c, clients.poll(10, TimeUnit.SECONDS));
        } finally {
            manager.removeResourceStatusEventListener(s);
        }
    }

    @Test
    public void sharedListenerKeepsItsOwnCopyOfTheRepository() throws Exception {
        Party a = new Party("a");
        UserEventRepository r = arrows("a");
        manager.addUserEventListener(a, r);
        // Changing the repository after registering it must not change what a receives: UP still
        // arrives and ENTER does not.
        r.removeAllArrowKeys();
        r.addKey(KeyEvent.VK_ENTER);
        press(KeyEvent.VK_UP);
        press(KeyEvent.VK_ENTER);
        // Only the press is logged, because press() sends no release.
        assertEquals(Arrays.asList(new Object[] { "a 401 38" }), taken());
    }

    @Test
    public void exclusiveAccessAsksTheHolderAndRoutesKeysOnlyToIt() throws Exception {
        Party s = new Party("s"), a = new Party("a"), b = new Party("b");
        manager.addResourceStatusEventListener(s);
        manager.addUserEventListener(s, arrows("s"));
        assertTrue(manager.addUserEventListener(a, a, arrows("ra")));
        press(KeyEvent.VK_UP);
        // Granting a exclusive access tells the shared listener s that ra is unavailable, and UP
        // goes to a alone.
        assertEquals(Arrays.asList(new Object[] { "s unavailable ra", "a 401 38" }), taken());
        // The holder refuses, so nothing changes; then it agrees and its listeners are dropped.
        assertFalse(manager.addUserEventListener(b, b, arrows("rb")));
        a.release = true;
        assertTrue(manager.addUserEventListener(b, b, arrows("rb")));
        press(KeyEvent.VK_UP);
        // a is asked once for each attempt, the refused one and the accepted one. Once a agrees, s
        // hears that ra is available again and rb is unavailable, and UP goes to b alone.
        assertEquals(Arrays.asList(new Object[] { "a asked for rb", "a asked for rb", "s available ra", "s unavailable rb", "b 401 38" }), taken());
        manager.removeUserEventListener(b);
        press(KeyEvent.VK_UP);
        // Removing b's listener gives the keys back to s.
        assertEquals(Arrays.asList(new Object[] { "s available rb", "s 401 38" }), taken());
    }

    @Test
    public void awtExclusiveAccessKeepsKeysFromUserEventListenersUntilGivenBack() throws Exception {
        final BlockingQueue awt = new LinkedBlockingQueue();
        AWTEventListener awtLog = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                // The probe keys of taken() reach AWT too; they are left out.
                if (((KeyEvent) e).getKeyCode() != KeyEvent.VK_0) {
                    awt.add("awt " + e.getID() + " " + ((KeyEvent) e).getKeyCode());
                }
            }
        };
        Frame frame = new Frame();
        frame.setVisible(true);
        // The frame holds focus so the AWT key events from press reach the toolkit listener.
        frame.requestFocus();
        Toolkit.getDefaultToolkit().addAWTEventListener(awtLog, AWTEvent.KEY_EVENT_MASK);
        try {
            Party s = new Party("s"), c = new Party("c");
            manager.addResourceStatusEventListener(s);
            manager.addUserEventListener(s, arrows("s"));
            assertTrue(manager.addExclusiveAccessToAWTEvent(c, arrows("rc")));
            // A client holding the AWT keys cannot also take them as user events.
            assertFalse(manager.addUserEventListener(c, c, arrows("x")));
            assertTrue(press(KeyEvent.VK_UP));
            // While c holds the keys for AWT, UP still reaches AWT but no user event listener.
            assertEquals("awt 401 38", awt.poll(10, TimeUnit.SECONDS));
            // s learns only that rc is unavailable; it gets no UP.
            assertEquals(Arrays.asList(new Object[] { "s unavailable rc" }), taken());
            manager.removeExclusiveAccessToAWTEvent(c);
            press(KeyEvent.VK_UP);
            assertEquals("awt 401 38", awt.poll(10, TimeUnit.SECONDS));
            // Once c gives access back, UP reaches both AWT and s.
            assertEquals(Arrays.asList(new Object[] { "s available rc", "s 401 38" }), taken());
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(awtLog);
            frame.dispose();
        }
    }

    @Test
    public void removeListenersDropsWhatOneApplicationRegistered() throws Exception {
        Party s = new Party("s");
        manager.addResourceStatusEventListener(s);
        UserEventRepository keys = arrows("s");
        keys.addAllColourKeys();
        manager.addUserEventListener(s, keys);
        // The application comes from its own loader, as the manager loads an Xlet.
        URLClassLoader loader = new URLClassLoader(new URL[] { new File(ProgramRun.testClasses()).toURI().toURL() }, null);
        // A loader with no parent owns DvbPurgeApp's classes, and the app writes its entries into
        // this test's log.
        Runnable app = (Runnable) loader.loadClass("testxlets.DvbPurgeApp").getConstructor(new Class[] { Collection.class }).newInstance(new Object[] { log });
        app.run();
        press(403);
        // The app took the colour keys and the AWT keys exclusively. Each grant was reported to s
        // and to the app's own status listener, and key 403 went to the app.
        assertEquals(Arrays.asList(new Object[] { "s unavailable app colours", "app status", "s unavailable app awt", "app status", "app 401 403" }), taken());
        ((DVBEventManagerImpl) manager).removeListeners(loader);
        press(KeyEvent.VK_UP);
        press(403);
        assertEquals(Arrays.asList(new Object[] { "s available app colours", "s available app awt", "s 401 38", "s 401 403" }), taken());
    }

    @Test
    public void purgeGoesPastAListenerThatWasAlreadyCollected() throws Exception {
        Party a = new Party("a"), b = new Party("b"), s = new Party("s");
        a.release = true;
        UserEventListener gone = new UserEventListener() {
            public void userEventReceived(UserEvent e) {
            }
        };
        WeakReference ref = new WeakReference(gone);
        assertTrue(manager.addUserEventListener(gone, a, arrows("ra")));
        // Drops the only strong reference, so the listener can be collected.
        gone = null;
        // Once b takes the keys over, only the purge's weak tracking still knows the first listener.
        assertTrue(manager.addUserEventListener(b, b, arrows("rb")));
        manager.addUserEventListener(s, arrows("s"));
        // Asks for a collection up to 50 times, since System.gc is only a request.
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
        }
        assertNull(ref.get());
        // This test class registered them all, so its loader plays the departing application's.
        ((DVBEventManagerImpl) manager).removeListeners(getClass().getClassLoader());
        press(KeyEvent.VK_UP);
        // The only entry is the release request from b's takeover. s was registered from this
        // class too and no longer gets UP, so the purge went past the collected listener and
        // removed the rest.
        assertEquals(Arrays.asList(new Object[] { "a asked for rb" }), taken());
    }
}
