/*
 * Queues AWT events and runs one dispatch thread per queue, which takes events off its queue and
 * delivers them to their source component and then to listeners registered across all queues.
 * Queues form a chain through push and pop: a pushed queue takes over the pending events, and the
 * public get, post and peek methods of its parent forward to it, while pop hands pending events
 * back and stops the popped queue's thread. Posting first tries to merge the event into a queued
 * one when the source component allows, then wakes the waiting thread under the queue's own
 * monitor. invokeLater and invokeAndWait wrap a Runnable as an event that runs itself when
 * dispatched.
 */
package java.awt;

import com.ibm.oti.pbpui.GimletDisposable;
import com.ibm.oti.pbpui.GimletDisposer;

import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;

public class EventQueue {
    /**
     * Shared by every queue: maps each registered listener to the wrapper that filters events by
     * its mask, guarded by its own monitor, which dispatchEvent holds while calling the listeners.
     */
    private static Hashtable listenerImpls = new Hashtable();

    private AWTEventQueue queue = new AWTEventQueue();
    /**
     * Created with this queue and started by the constructor, so each queue has its own thread;
     * push replaces it once it has stopped.
     */
    private EventDispatchThread dispatchThread = new EventDispatchThread(this);
    /**
     * Set only while this queue is pushed onto another; pop throws without it.
     */
    private EventQueue parentEventQueue;
    /**
     * The queue pushed onto this one, to which the public get, post and peek methods forward; null
     * when there is none.
     */
    private EventQueue pushedEventQueue;

    public EventQueue() {
        dispatchThread.start();
    }

    /**
     * Looks one level deep only: the queue pushed directly onto this one, or this queue itself.
     */
    private EventQueue getActiveEventQueue() {
        return pushedEventQueue != null ? pushedEventQueue : this;
    }

    /**
     * Blocks on this queue's monitor until an event is present; postEventImpl, push and pop notify
     * it, and an interrupt ends the wait with InterruptedException. Reads only this queue's own
     * list, never a pushed one.
     */
    private AWTEvent getNextEventImpl() throws InterruptedException {
        synchronized (this) {
            while (true) {
                AWTEvent event = queue.dequeue();
                if (event != null) {
                    return event;
                }
                
                wait();
            }
        }
    }

    /**
     * Coalescing and appending under one monitor keeps the scan consistent with a concurrent
     * dequeue; notify runs only when an element was actually added.
     */
    private void postEventImpl(AWTEvent event) {
        synchronized (this) {
            event = queue.coalesce (event);
            if (event != null) {
                queue.enqueue(event);
                notify();
            }
        }
    }

    private AWTEvent peekEventImpl() {
        synchronized (this) {
            return queue.peek();
        }
    }

    private AWTEvent peekEventImpl(int id) {
        synchronized (this) {
            return queue.peek(id);
        }
    }

    /**
     * A listener already present keeps its first mask, so a second call with another mask changes
     * nothing.
     */
    void addAWTEventListener(AWTEventListener listener, long eventMask) {
        if (listener != null) {
            synchronized (listenerImpls) {
                if (!listenerImpls.containsKey(listener)) {
                    listenerImpls.put(listener, new AWTEventListenerImpl(listener, eventMask));
                }
            }
        }
    }

    void removeAWTEventListener(AWTEventListener listener) {
        if (listener != null) {
            synchronized (listenerImpls) {
                  listenerImpls.remove(listener);
            }
        }
    }

    /**
     * Active events run themselves; other events reach only a Component source, after which every
     * registered listener sees them. An event whose source is not a Component is dropped here.
     */
    protected void dispatchEvent(AWTEvent event) {
        if (event instanceof ActiveEvent) {
            ((ActiveEvent)event).dispatch();
        } else {
            Object source = event.getSource();
            if (source instanceof Component) {
                Component comp = (Component)source;
                comp.dispatchEvent(event);
                
                synchronized (listenerImpls) {
                    for (Enumeration e = listenerImpls.elements();
                         e.hasMoreElements();) {
                        ((AWTEventListenerImpl) e.nextElement()).eventDispatched(event);
                    }
                }
            }
        }
    }

    /**
     * Hands pending events back to the parent and unlinks both directions before waking the
     * parent's thread, so it finds them on its next dequeue.
     */
    protected void pop() throws EmptyStackException {
        if (parentEventQueue == null) {
            throw new EmptyStackException();
        }

        EventQueue parent = parentEventQueue;
        synchronized (this) {
            getActiveEventQueue().queue.transferTo(parentEventQueue.queue);
            parentEventQueue.pushedEventQueue = null;
            parentEventQueue = null;
            pushedEventQueue = null;
        }

        // Notify needs the parent's monitor, which is taken only after this queue's monitor is
        // released, never nested.
        synchronized (parent) {
            parent.notify();
        }

        // The popped queue's thread ends: at once while it waits, or after the event it is
        // dispatching, which is not interrupted when it is the one calling pop.
        dispatchThread.running = false;
        if (Thread.currentThread() != dispatchThread) {
            dispatchThread.interrupt();
        }
    }

    public AWTEvent getNextEvent() throws InterruptedException {
        // Forwarding recurses through each pushed queue, so callers always read from the top of
        // the chain.
        if (pushedEventQueue != null) {
            return pushedEventQueue.getNextEvent();
        }
        
        return getNextEventImpl();
    }

    public void postEvent(AWTEvent theEvent) {
        // Null is rejected before any forwarding, so it fails the same way at any depth of the
        // chain.
        if (theEvent == null) {
            throw new NullPointerException("event is null");
        }

        if (pushedEventQueue != null) {
            pushedEventQueue.postEvent(theEvent);
        } else {
            postEventImpl(theEvent);
        }
    }

    public AWTEvent peekEvent() {
        if (pushedEventQueue != null) {
            return pushedEventQueue.peekEvent();
        } 

        return peekEventImpl();
    }

    public AWTEvent peekEvent(int id) {
        if (pushedEventQueue != null) {
            return pushedEventQueue.peekEvent(id);
        }

        return peekEventImpl(id);
    }

    /**
     * Pending events of the active queue move to the new queue before the links are set, then the
     * new queue's thread is woken to take them.
     */
    public void push(EventQueue queue) {
        if (queue == null) {
            throw new NullPointerException("queue is null");
        }

        // A queue pushed again after a pop gets a new dispatch thread.
        if (!queue.dispatchThread.running) {
            queue.dispatchThread = new EventDispatchThread(queue);
            queue.dispatchThread.start();
        }

        synchronized (this) {
            getActiveEventQueue().queue.transferTo(queue.queue);
            pushedEventQueue = queue;
            queue.parentEventQueue = this;
        }

        synchronized (queue) {
            queue.notify();
        }
    }

    public static boolean isDispatchThread() {
        // True only for the thread of the system queue or of the queue pushed directly onto it.
        return Thread.currentThread() == Toolkit.getDefaultToolkit().getSystemEventQueueImpl().getActiveEventQueue().dispatchThread;
    }

    public static void invokeLater(Runnable runnable) {
        // A null runnable is ignored silently here, unlike in invokeAndWait.
        if (runnable != null) {
            Toolkit.getDefaultToolkit().getSystemEventQueueImpl().postEvent(new RunnableAWTEvent(runnable));
        }
    }

    public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        if (isDispatchThread()) {
            throw new AWTError("Calling from dispatch thread !");
        }

        // A null runnable becomes one that throws, so the caller gets the NullPointerException
        // wrapped in InvocationTargetException after the event has passed through the queue.
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    throw new NullPointerException("runnable is null");
                }
            };
        }
    
        RunnableAWTEvent event = new RunnableAWTEvent(runnable);
        // The event's monitor is held from posting until wait releases it; dispatch takes the same
        // monitor, so its notifyAll cannot come before this thread waits.
        synchronized (event) {
            Toolkit.getDefaultToolkit().getSystemEventQueueImpl().postEvent(event);
            event.wait();
        }

        Exception exception = event.getException();
        if (exception != null) {
            throw new InvocationTargetException(exception);
        }
    }

    /**
     * Singly linked FIFO from head to tail, where head is null exactly when the list is empty.
     * Once disposed it drops all elements and ignores further enqueues.
     */
    final class AWTEventQueue implements GimletDisposable {               
        private AWTEventElement head, tail;
        private boolean active = true;

        AWTEventQueue() {
            // Registered with GimletDisposer so that its dispose call reaches this list.
            GimletDisposer.addDisposable(this);
        }

        /** Add an element to the queue. * */
        void enqueue(AWTEvent event) {
            if (!active) {
                return;
            }

            AWTEventElement element = new AWTEventElement(event);
            if (head == null) {
                head = tail = element;
            } else {
                tail.next = element;
                tail = element;
            }
        }

        /** Get the first element in the queue and remove it from the queue. * */
        AWTEvent dequeue() {
            if (head == null) {
                return null;
            }

            AWTEventElement element = head;
            // Removing the last element clears tail as well, keeping head and tail null together.
            if (head == tail) {
                head = tail = null;
            } else {
                head = head.next;
            }

            return element.event;
        }

        /** Get the first event in the queue. This does not remove the event from the queue. * */
        AWTEvent peek() {
            return head != null ? head.event : null;
        }

        AWTEvent peek(int id) {
            AWTEventElement element;
            // Linear scan from the head, returning the oldest event with that id, or null.
            for (element = head; element != null && element.event.getID() != id; element = element.next) {
                // search for first event with specified id
            }

            return element != null ? element.event : null;
        }

        /** Try to coalesce the event in the queue and return the event to be added to the queue. */
        AWTEvent coalesce(AWTEvent event) {
            // Only the first queued event with the same id and the same Component source is
            // offered to that component's coalesceEvents. A non-null result replaces it in place
            // and null is returned so nothing is appended; a null result stops the scan and the
            // new event is appended.
            for (AWTEventElement element = head; element != null; element = element.next) {
                Object source = element.event.getSource();
                if (source instanceof Component && element.event.getID() == event.getID() && source == event.getSource()) {
                    AWTEvent coalesced = ((Component) source).coalesceEvents(element.event, event);
                    if (coalesced != null) {
                        element.event = coalesced;
                        return null;
                    } else {
                        break;
                    }
                }
            } 
            
            return event;
        }

        /** Transfer queue content to other queue. * */
        void transferTo(AWTEventQueue queue) {
            // Splices the whole list onto the target's tail in constant time and leaves this list
            // empty; an empty list changes nothing.
            if (head != null) {
                if (queue.head == null) {
                    queue.head = head;
                } else {
                    queue.tail.next = head;
                }

                queue.tail = tail;
                tail = head = null;
            }
        }

        /**
         * After dispose, enqueue discards every event, so posts reaching this list are lost.
         */
        public void dispose() {
            active = false;
            head = tail = null;
        }

        /** Class to hold data for AWTEvents in the queue. * */
        final class AWTEventElement {
            AWTEventElement next;
            AWTEvent event;

            AWTEventElement(AWTEvent event) {
                this.event = event;
            }
        }
    }

    static class RunnableAWTEvent extends AWTEvent implements ActiveEvent {
        private Exception exceptionCaught;

        RunnableAWTEvent(Runnable runnable) {
            // The runnable is the event source, with id zero; dispatch reads it back through
            // getSource.
            super(runnable, 0);
        }

        Exception getException() {
            return exceptionCaught;
        }

        /**
         * Runs under this event's monitor so the notifyAll in finally wakes an invokeAndWait
         * caller even when run throws; an Exception is kept for getException, while an Error
         * passes on to the dispatch thread.
         */
        public void dispatch() {
            synchronized (this) {
                try {
                    ((Runnable)getSource()).run();
                } catch (Exception e) {
                    exceptionCaught = e;
                } finally {
                    notifyAll();
                }
            }
        }
    }

    static final class EventDispatchThread extends Thread implements GimletDisposable {
        /**
         * Volatile so that pop, push and dispose, called from other threads, are seen by the loop.
         */
        private volatile boolean running;
        private final EventQueue eventQueue;

        EventDispatchThread(EventQueue queue) {
            eventQueue = queue;
            running = true;
            GimletDisposer.addDisposable(this);
        }

        public void dispose() {
            running = false;
            interrupt();
        }

        /**
         * Each pass takes one event and dispatches it; the loop ends only once running is false
         * and the current event has finished or the wait was interrupted.
         */
        public void run() {
            while (running) {
                try {
                    eventQueue.dispatchEvent(eventQueue.getNextEventImpl());
                } catch (InterruptedException e) {
                    // An interrupt from pop or dispose clears running first and so stays silent;
                    // an interrupt while still running is printed and the loop goes on.
                    if (running) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {    // prevent from exiting the dispatch event
                    e.printStackTrace();
                }
            }
        }
    }

    final class AWTEventListenerImpl implements AWTEventListener {
        private final AWTEventListener awtEventListener;
        private final long eventMask;

        public AWTEventListenerImpl(AWTEventListener listener, long mask) {
            awtEventListener = listener;
            eventMask = mask;
        }

        /** Forwards the event only if its id falls in a range enabled by the event mask. */
        public void eventDispatched(AWTEvent event) {
            // Branches are tried in order and the first matching range decides; an id in no range
            // is never forwarded.
            int id = event.getID();
            if (id >= 1200 && id <= 1200) {
                if ((eventMask & 0x4000L) == 0) {
                    return;
                }
            } else if (id >= PaintEvent.PAINT_FIRST && id <= PaintEvent.PAINT_LAST) {
                if ((eventMask & 0x2000L) == 0) {
                    return;
                }
            } else if (id >= TextEvent.TEXT_FIRST && id <= TextEvent.TEXT_LAST) {
                if ((eventMask & 0x400L) == 0) {
                    return;
                }
            } else if (id >= 701 && id <= 701) {
                if ((eventMask & 0x200L) == 0) {
                    return;
                }
            } else if (id >= 601 && id <= 601) {
                if ((eventMask & 0x100L) == 0) {
                    return;
                }
            } else if (id >= 1001 && id <= 1001) {
                if ((eventMask & 0x80L) == 0) {
                    return;
                }
            } else if (id >= WindowEvent.WINDOW_FIRST && id <= WindowEvent.WINDOW_LAST) {
                if ((eventMask & AWTEvent.WINDOW_EVENT_MASK) == 0) {
                    return;
                }
            } else if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
                if ((eventMask & AWTEvent.MOUSE_MOTION_EVENT_MASK) == 0) {
                    return;
                }
            } else if (id >= MouseEvent.MOUSE_CLICKED && id <= MouseEvent.MOUSE_DRAGGED) {
                if ((eventMask & AWTEvent.MOUSE_EVENT_MASK) == 0) {
                    return;
                }
            } else if (id >= KeyEvent.KEY_TYPED && id <= KeyEvent.KEY_RELEASED) {
                if ((eventMask & AWTEvent.KEY_EVENT_MASK) == 0) {
                    return;
                }
            } else if (id >= FocusEvent.FOCUS_GAINED && id <= FocusEvent.FOCUS_LOST) {
                if ((eventMask & AWTEvent.FOCUS_EVENT_MASK) == 0) {
                    return;
                }
            } else if (id >= ContainerEvent.COMPONENT_ADDED && id <= ContainerEvent.COMPONENT_REMOVED) {
                if ((eventMask & AWTEvent.CONTAINER_EVENT_MASK) == 0) {
                    return;
                }
            } else if (id >= ComponentEvent.COMPONENT_MOVED && id <= ComponentEvent.COMPONENT_HIDDEN) {
                if ((eventMask & AWTEvent.COMPONENT_EVENT_MASK) == 0) {
                    return;
                }
            } else {
                return;
            }

            awtEventListener.eventDispatched(event);
        }
    }
}
