/*
 * Checks how JobExecQueue runs Job objects on a fixed number of threads by having every job write
 * each step into one shared log. The tests then check the order of the entries. Step jobs can
 * block on a latch and throw a chosen failure, so a test can keep a job running while it queues
 * more work, cancels or destroys the queue. The expected logs show that doJob runs before doClean,
 * and that doClean gets the thrown exception or null. One test reads the private fields threadPool
 * and childJobQueue by reflection, so it can hold the dispatcher between taking a job and handing
 * it over.
 */
package com.ibm.oti.pbpui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JobExecQueueTest {
    /**
     * A Vector, whose methods are synchronized, because job threads, canceller threads and the
     * test thread all add to it and read it at the same time. The first test clears it between its
     * two halves.
     */
    private final List log = new Vector();

    /** Logs "NAME waits" for its gate if it has one, then "NAME ran" and "NAME cleaned CAUSE". */
    class Step implements Job {
        final String name;
        final CountDownLatch gate;
        final RuntimeException failure;

        Step(String name, CountDownLatch gate, RuntimeException failure) {
            this.name = name;
            this.gate = gate;
            this.failure = failure;
        }

        public void doJob() throws Throwable {
            try {
                if (gate != null) {
                    log.add(name + " waits");
                    // Blocks until the test counts the gate down. If the wait is interrupted,
                    // "NAME interrupted" is logged and the exception is rethrown, so no "ran"
                    // entry follows.
                    gate.await();
                }
            } catch (InterruptedException e) {
                log.add(name + " interrupted");
                throw e;
            }
            log.add(name + " ran");
            if (failure != null) {
                throw failure;
            }
        }

        public void doClean(Throwable cause) {
            // A null cause gives an entry that ends in a blank, such as "a cleaned ". This is why
            // the tests wait for, and compare against, strings with a trailing space.
            log.add(name + " cleaned " + (cause == null ? "" : cause.getMessage()));
        }
    }

    private void waitFor(String entry) throws InterruptedException {
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, then fails with the whole
        // log in the message.
        for (int i = 0; i < 1000 && !log.contains(entry); i++) {
            Thread.sleep(10);
        }
        assertTrue(log + " lacks " + entry, log.contains(entry));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Runs cancelJob(job) on a new thread, which logs "cancelled" when the call returns. */
    private Thread cancelling(final JobExecQueue queue, final Job job) {
        Thread t = new Thread() {
            public void run() {
                queue.cancelJob(job);
                log.add("cancelled");
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void waitState(Thread t, Thread.State a, Thread.State b) throws InterruptedException {
        // Sleeps until the thread reaches either state; passing the same state twice waits for
        // that state alone. There is no timeout here, so the third test depends on its JUnit
        // timeout.
        while (t.getState() != a && t.getState() != b) {
            Thread.sleep(10);
        }
    }

    @Test
    public void runsJobsInOrderOnAtMostItsThreadCount() throws Exception {
        JobExecQueue one = new JobExecQueue(1);
        one.init();
        one.invokeJob(new Step("a", null, null));
        one.invokeJob(new Step("b", null, new RuntimeException("boom")));
        one.invokeJob(new Step("c", null, null));
        // With one thread the three jobs run strictly one after another. b's RuntimeException
        // reaches its doClean as "boom" and does not stop c.
        waitFor("c cleaned ");
        assertEquals(Arrays.asList(new Object[] { "a ran", "a cleaned ", "b ran", "b cleaned boom", "c ran", "c cleaned " }), log);
        one.destroy();

        log.clear();
        CountDownLatch gate = new CountDownLatch(1);
        JobExecQueue two = new JobExecQueue(2);
        two.init();
        two.invokeJob(new Step("x", gate, null));
        two.invokeJob(new Step("y", gate, null));
        two.invokeJob(new Step("z", null, null));
        waitFor("x waits");
        waitFor("y waits");
        // Gives a third thread time to start z if the pool wrongly had one; the log must still
        // hold only the two "waits" entries.
        Thread.sleep(100);
        assertEquals(2, log.size());
        gate.countDown();
        waitFor("z cleaned ");
        // z may only run after x or y has finished and freed one of the two threads.
        assertTrue(log.indexOf("z ran") > Math.min(log.indexOf("x cleaned "), log.indexOf("y cleaned ")));
        two.destroy();
    }

    @Test
    public void cancelDropsAQueuedJobAndWaitsForARunningOne() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        JobExecQueue queue = new JobExecQueue(1);
        queue.init();
        Step running = new Step("a", gate, null), queued = new Step("b", null, null);
        queue.invokeJob(running);
        queue.invokeJob(queued);
        // Cancelling a job that is still queued removes it, so b never logs anything.
        queue.cancelJob(queued);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                gate.countDown();
            }
        }.start();
        waitFor("a waits");
        // Blocks while a waits on the gate, until the helper thread releases it after 200 ms and a
        // finishes cleaning; the log is complete by the time the call returns.
        queue.cancelJob(running);
        assertEquals(Arrays.asList(new Object[] { "a waits", "a ran", "a cleaned " }), log);
        Thread.sleep(200);
        // Shows that nothing ran afterwards, in particular not the cancelled b.
        assertEquals(3, log.size());
        queue.destroy();
    }

    @Test(timeout = 10000)
    public void cancelWaitsForAJobTheDispatcherHasTakenButNotYetHandedToItsThread() throws Exception {
        JobExecQueue queue = new JobExecQueue(1);
        queue.init();
        Object[] pool = (Object[]) field(queue, "threadPool");
        Object queued = field(queue, "childJobQueue");
        // The pool slot is filled asynchronously after init, so the test waits until the thread
        // object exists before locking it.
        while (pool[0] == null) {
            Thread.sleep(10);
        }
        Step a = new Step("a", null, null);
        Thread canceller;
        // Holding the reserved thread's monitor stops the dispatcher in setJob, after it took the job.
        synchronized (pool[0]) {
            queue.invokeJob(a);
            // A null head means the dispatcher has already taken a out of childJobQueue.
            while (field(queued, "head") != null) {
                Thread.sleep(10);
            }
            canceller = cancelling(queue, a);
            // The canceller must be blocked, or already finished, before the monitor is released,
            // so that cancelJob meets a in the state where it is taken but not yet handed over.
            waitState(canceller, Thread.State.BLOCKED, Thread.State.TERMINATED);
        }
        canceller.join();
        // cancelJob returned only after a had run and been cleaned.
        assertEquals(Arrays.asList(new Object[] { "a ran", "a cleaned ", "cancelled" }), log);
        queue.destroy();
    }

    @Test
    public void destroyInterruptsRunningJobsWithoutCleaningDropsQueuedOnesAndEndsACancelWaitingForThem() throws Exception {
        JobExecQueue queue = new JobExecQueue(1);
        queue.init();
        Step a = new Step("a", new CountDownLatch(1), null);
        queue.invokeJob(a);
        queue.invokeJob(new Step("b", null, null));
        waitFor("a waits");
        // WAITING means cancelJob is parked until the running job a finishes.
        waitState(cancelling(queue, a), Thread.State.WAITING, Thread.State.WAITING);
        queue.destroy();
        waitFor("a interrupted");
        waitFor("cancelled");
        Thread.sleep(200);
        // Exactly "a waits", "a interrupted" and "cancelled": a is never cleaned and b never runs.
        assertEquals(3, log.size());
    }
}
