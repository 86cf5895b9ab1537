/*
 * Tests java.awt.EventQueue and the toolkit's event listeners. It covers invokeLater and
 * invokeAndWait, surviving a throwing listener, posting, peeking, taking and merging events,
 * pushing and popping queues, and masking AWTEventListener delivery. HoldingQueue blocks its
 * dispatch thread inside the first event until the test releases it, so events posted afterwards
 * stay queued where peekEvent and getNextEvent can reach them. waitFor posts a marker event and
 * returns once that event's listener has run, which shows that events posted earlier on that queue
 * have been handled. Latch waits use a ten second limit, so a broken queue fails a test instead of
 * hanging it.
 */
package awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTError;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The event queue: running code on the dispatch thread, posting and taking events, stacking queues, listening to all events. */
public class EventQueueTest {
    /**
     * The source of the events the tests post; the toolkit listener test filters on it.
     */
    private final Component comp = new Component() {
    };

    /** A queue that records the events it dispatches and its thread; the first one can be held until released. */
    static class HoldingQueue extends EventQueue {
        /**
         * Filled on the dispatch thread and read on the test thread, hence synchronized.
         */
        final List dispatched = Collections.synchronizedList(new ArrayList());
        /**
         * Counted down when a dispatch begins; the test waits on it to know the thread is inside
         * dispatchEvent.
         */
        final CountDownLatch holding = new CountDownLatch(1);
        /**
         * Once this is counted down, await returns at once, so only events dispatched before the
         * release wait here.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * Written by the dispatch thread and read by the test thread, hence volatile.
         */
        volatile Thread thread;

        protected void dispatchEvent(AWTEvent e) {
            thread = Thread.currentThread();
            holding.countDown();
            try {
                // The wait ends after ten seconds even without a release, so a forgotten release
                // only slows the queue.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
            }
            // Recorded before dispatching, so an event is counted even if a listener throws.
            dispatched.add(e);
            super.dispatchEvent(e);
        }

        /** Posts e and waits until this queue's thread holds it. */
        void hold(AWTEvent e) throws InterruptedException {
            postEvent(e);
            // Once this returns, the dispatch thread is blocked, and anything posted next stays in
            // the queue.
            assertTrue(holding.await(10, TimeUnit.SECONDS));
        }

        void popQueue() {
            // Makes the protected pop callable from the tests.
            pop();
        }
    }

    private static void waitFor(EventQueue q) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The anonymous component's initializer registers the listener before the event is posted,
        // so componentShown counts down done when the marker is dispatched.
        q.postEvent(new ComponentEvent(new Component() {
            {
                addComponentListener(new ComponentListener() {
                    public void componentShown(ComponentEvent e) {
                        done.countDown();
                    }
                    public void componentHidden(ComponentEvent e) {
                    }
                    public void componentMoved(ComponentEvent e) {
                    }
                    public void componentResized(ComponentEvent e) {
                    }
                });
            }
        }, ComponentEvent.COMPONENT_SHOWN));
        // Earlier events are ahead of the marker in the queue, so returning here means they were
        // dispatched too.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void invokeLaterAndInvokeAndWaitRunInOrderOnTheDispatchThread() throws Exception {
        final List ran = Collections.synchronizedList(new ArrayList());
        // This runnable is queued first. By the time invokeAndWait returns, both runnables have
        // run, in that order, on the dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                ran.add("later " + EventQueue.isDispatchThread());
            }
        });
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ran.add("wait " + EventQueue.isDispatchThread());
            }
        });
        assertEquals("[later true, wait true]", ran.toString());
        // The test thread itself is not the dispatch thread.
        assertFalse(EventQueue.isDispatchThread());
    }

    @Test
    public void invokeAndWaitRefusesTheDispatchThreadAndWrapsWhatTheRunnableThrows() throws Exception {
        final Throwable[] nested = new Throwable[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Waiting from the dispatch thread for itself could never finish. The nested
                    // call fails with an AWTError, which is caught here so that the outer call
                    // still returns.
                    EventQueue.invokeAndWait(this);
                } catch (Throwable t) {
                    nested[0] = t;
                }
            }
        });
        assertTrue(nested[0] instanceof AWTError);

        final IllegalStateException thrown = new IllegalStateException();
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    throw thrown;
                }
            });
            fail();
        } catch (InvocationTargetException e) {
            // Whatever the runnable throws comes back unchanged as the cause.
            assertSame(thrown, e.getCause());
        }
        try {
            // A null runnable is not refused at the call; its NullPointerException comes back
            // wrapped in the same way.
            EventQueue.invokeAndWait(null);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void anErrorInAListenerDoesNotStopTheQueue() throws Exception {
        EventQueue q = new EventQueue();
        Component thrower = new Component() {
        };
        thrower.addComponentListener(new ComponentListener() {
            public void componentShown(ComponentEvent e) {
                // Thrown on the dispatch thread. The test passes only if the marker posted
                // afterwards is still dispatched.
                throw new AssertionError("thrown on purpose by a test listener");
            }
            public void componentHidden(ComponentEvent e) {
            }
            public void componentMoved(ComponentEvent e) {
            }
            public void componentResized(ComponentEvent e) {
            }
        });
        q.postEvent(new ComponentEvent(thrower, ComponentEvent.COMPONENT_SHOWN));
        waitFor(q);
    }

    @Test
    public void postedEventsCanBePeekedAndTakenAndSomeMerge() throws Exception {
        HoldingQueue q = new HoldingQueue();
        // The queue's thread now holds this event, so the posts that follow stay pending.
        q.hold(new ComponentEvent(comp, ComponentEvent.COMPONENT_SHOWN));
        AWTEvent key = new KeyEvent(comp, KeyEvent.KEY_PRESSED, 0, 0, 65, 'a');
        q.postEvent(key);
        q.postEvent(new MouseEvent(comp, MouseEvent.MOUSE_MOVED, 0, 0, 1, 1, 0, false));
        // A second move of the same component replaces the queued one in place.
        MouseEvent move = new MouseEvent(comp, MouseEvent.MOUSE_MOVED, 0, 0, 2, 2, 0, false);
        // Replacing the first move in place keeps it ahead of the paint events.
        q.postEvent(move);
        // A second paint of the same component merges into one covering both areas.
        q.postEvent(new PaintEvent(comp, PaintEvent.UPDATE, new Rectangle(0, 0, 10, 10)));
        q.postEvent(new PaintEvent(comp, PaintEvent.UPDATE, new Rectangle(20, 0, 10, 10)));
        try {
            // Posting null throws at once.
            q.postEvent(null);
            fail();
        } catch (NullPointerException e) {
        }

        assertSame(key, q.peekEvent());
        // peekEvent with an id gives the first queued event of that id, which is now the
        // replacement move.
        assertSame(move, q.peekEvent(MouseEvent.MOUSE_MOVED));
        assertNull(q.peekEvent(FocusEvent.FOCUS_GAINED));
        // getNextEvent takes events in queue order, starting with the key press as posted.
        assertSame(key, q.getNextEvent());
        assertSame(move, q.getNextEvent());
        // The union of x 0..9 and x 20..29 is x 0..29, a width of 30.
        assertEquals(new Rectangle(0, 0, 30, 10), ((PaintEvent) q.getNextEvent()).getUpdateRect());
        // The five postings left three queued events, and all three have now been taken.
        assertNull(q.peekEvent());
        // Lets the held dispatch thread finish the first event instead of waiting out its timeout.
        q.release.countDown();
    }

    @Test
    public void pushTakesOverPendingAndLaterEventsAndPopHandsThemBack() throws Exception {
        HoldingQueue base = new HoldingQueue();
        // base's thread holds this event, so pending stays queued in base.
        base.hold(new ComponentEvent(comp, ComponentEvent.COMPONENT_SHOWN));
        AWTEvent pending = new ComponentEvent(comp, ComponentEvent.COMPONENT_MOVED);
        base.postEvent(pending);

        HoldingQueue top = new HoldingQueue();
        // top's dispatches are never held.
        top.release.countDown();
        // The push hands base's pending event to top, and later posts to base go to top as well.
        base.push(top);
        AWTEvent later = new ComponentEvent(comp, ComponentEvent.COMPONENT_HIDDEN);
        base.postEvent(later);
        // The marker is posted to base but dispatched by top, behind pending and later.
        waitFor(base);
        assertSame(pending, top.dispatched.get(0));
        assertSame(later, top.dispatched.get(1));

        // After the pop, events posted to base go back to base.
        top.popQueue();
        // base's thread finishes its held event and then dispatches the new marker.
        base.release.countDown();
        int before = top.dispatched.size();
        waitFor(base);
        assertEquals(before, top.dispatched.size());
        // base has dispatched the held event and the second marker.
        assertEquals(2, base.dispatched.size());

        try {
            // Nothing is pushed on base, so popping it throws.
            base.popQueue();
            fail();
        } catch (EmptyStackException e) {
        }
    }

    @Test
    public void aPoppedQueueEndsItsThreadAndGetsANewOneWhenPushedAgain() throws Exception {
        EventQueue base = new EventQueue();
        HoldingQueue top = new HoldingQueue();
        top.release.countDown();
        base.push(top);
        waitFor(base);
        // Popping ends top's dispatch thread, as the join and the isAlive check confirm.
        top.popQueue();
        top.thread.join(10000);
        assertFalse(top.thread.isAlive());

        // The old thread has ended, so pushing top again needs a new thread. The second marker
        // dispatched through it makes the count two.
        base.push(top);
        waitFor(base);
        assertEquals(2, top.dispatched.size());
    }

    @Test
    public void awtEventListenersSeeOnlyTheMaskedComponentEvents() throws Exception {
        final List seen = Collections.synchronizedList(new ArrayList());
        AWTEventListener listener = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                // The system queue may carry other components' events, so only events from comp
                // are counted.
                if (e.getSource() == comp) {
                    seen.add(Integer.valueOf(e.getID()));
                }
            }
        };
        Toolkit tk = Toolkit.getDefaultToolkit();
        EventQueue q = tk.getSystemEventQueue();
        // Key and focus events only.
        tk.addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
        try {
            // A second add keeps the first mask.
            tk.addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK);
            q.postEvent(new MouseEvent(comp, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 0, false));
            q.postEvent(new KeyEvent(comp, KeyEvent.KEY_PRESSED, 0, 0, 65, 'a'));
            q.postEvent(new FocusEvent(comp, FocusEvent.FOCUS_GAINED, false));
            // The empty runnable runs behind the events just posted, so they have been dispatched
            // before the check.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            // 401 is KEY_PRESSED and 1004 is FOCUS_GAINED. The mouse press is missing because the
            // second add did not widen the mask.
            assertEquals("[401, 1004]", seen.toString());
        } finally {
            // In a finally block, so a failed assertion still removes the listener from the shared
            // toolkit.
            tk.removeAWTEventListener(listener);
        }
        q.postEvent(new KeyEvent(comp, KeyEvent.KEY_RELEASED, 0, 0, 65, 'a'));
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        // After removal, the key release is no longer seen.
        assertEquals(2, seen.size());
    }
}
