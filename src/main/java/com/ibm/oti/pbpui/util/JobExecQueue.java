/*
 * Runs Job objects, in arrival order, on a bounded number of threads, each used for a single job.
 * invokeJob tags a job with a class loader found on the caller's stack and appends it to a linked
 * queue. A dispatcher thread started by init reserves a free pool slot, waits for a queued job and
 * starts a new JobThread for it. When the job ends, its thread clears the slot and wakes every
 * waiter on the pool array. This object's monitor guards the queue, and the threadPool array's
 * monitor guards slot state; no method here holds both at once.
 */
package com.ibm.oti.pbpui.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * 非同期ネイティブメソッドを実行するための、最大実行スレッド数が決まったスレッドプールです。送信されたジョブは、先入れ先出しにより、キューに登録され、
 * スレッドプール内のスレッドが使用可能になると実行されます。
 */
public final class JobExecQueue implements Runnable
{
    /**
     * Holds pending jobs. invokeJob, cancelJob and the dispatcher touch it only while holding this
     * object's monitor.
     */
    private final ChildJobQueue childJobQueue;
    /**
     * Has one slot per job allowed to run at once; a non-null entry is a reserved or running
     * JobThread. The array is also the monitor for slot changes and for waiting on a freed slot.
     */
    private final JobThread[] threadPool;
    /**
     * Non-null between init and destroy. Both read and write it without locking.
     */
    private Thread dispatcher;

    // 待ち行列についた順番にjobを走らせる。                 
    static final class JobThread extends Thread
    {
        private JobExecQueue jobExecQueue;
        int threadPoolIndex;
        Job job;

        // JobExecQueueのインスタンスを渡す 
        JobThread(JobExecQueue jobExecQueue,
                int threadPoolIndex)
        {
            this.jobExecQueue = jobExecQueue;
            this.threadPoolIndex = threadPoolIndex;
        }

        /**
         * ジョブをセットします。
         * 未実行のジョブがすでにセットされている場合は無視されます。
         * @param job ジョブ
         * @param loader このスレッドに適用されるContextClassLoader
         */
        synchronized void setJob(final Job job, final ClassLoader loader)
        {
            // A Thread can be started only once, so the null check on this.job also prevents a
            // second start, which would throw IllegalThreadStateException.
            if (job != null && this.job == null) {
                this.job = job;
                // Setting the context loader can need a permission when a security manager is
                // installed. A null loader leaves the loader inherited from the dispatcher thread
                // that built this thread.
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        if (loader != null) {
                            JobThread.this.setContextClassLoader(loader);
                        }
                        return null;
                    }
                });
                // The thread starts only after job and loader are set, so run never sees a null
                // job.
                this.start();
            }
        }

        /**
         * ジョブの実行を開始します。
         * 実行完了または例外発生時にはそのことが通知されます。
         */
        public void run() {
            // Any Throwable other than InterruptedException, including Errors, reaches doClean as
            // the cause, and normal completion passes null. On InterruptedException the slot is
            // not released here and stays occupied until destroy nulls it.
            Throwable _cause = null;
            try {
                job.doJob();
            } catch (InterruptedException e) {
                // 割り込まれた場合は後処理も完了通知も行わずに終了する
                return;
            } catch (Throwable t) {
                _cause = t;
            }
            if (job != null)
            	job.doClean(_cause);
            // Runs after doClean, so a cancelJob waiting on this job returns only after its
            // cleanup has run.
            jobExecQueue.notifyJobFinished(threadPoolIndex);
        }
    }

    /**
     * 非同期実行ジョブを子ジョブとして後方につなげるデータ構造。
     */
    final class ChildJobElement
    {
        /**
         * @param job ジョブ
         * @param loader ContextClassLoader
         */
        ChildJobElement(Job job, ClassLoader loader) {
            this.job = job;
            this.loader = loader;
        }

        /**
         * Points to the following element; it is null for the tail.
         */
        ChildJobElement next;
        Job job;
        ClassLoader loader;
    }

    /**
     * 後方にリンクをもつ非同期実行ジョブのキューです。<BR>
     */
    final class ChildJobQueue
    {
    	private ChildJobElement head;
        private ChildJobElement tail;

        /**
         * Appends at the tail in constant time. head and tail are either both null or both
         * non-null.
         */
        void enqueue(ChildJobElement element) {
            if (head == null) {
                tail = head = element;
            } else {
                tail.next = element;
                tail = element;
            }
        }

        /**
         * Removes from the head, so jobs leave in the order invokeJob added them. On an empty
         * queue it returns null, and the dispatcher then waits.
         */
        ChildJobElement dequeue() {
            if (head == null) {
                return null;
            } else {
                ChildJobElement h = head;
                // When the last element goes, tail must be cleared too, or a later enqueue would
                // link onto an element that is no longer in the queue.
                if (head == tail) {
                    tail = head = null;
                } else {
                    head = head.next;
                }
                return h;
            }
        }

        /**
         * Removes only the first element whose job is the same object, compared by identity and
         * not by equals; later duplicates stay queued. e trails one step behind ee so the
         * predecessor can be relinked. For queue A,B,C, cancelling C gives e=B and ee=C, so B.next
         * becomes null and tail moves to B.
         */
        void cancel(Job job) {
            ChildJobElement e = head;
            for (ChildJobElement ee = head; ee != null; ee = ee.next) {
                if (ee.job == job) {
                    if (head == ee) {
                        if (head == tail) {
                            tail = head = null;
                        } else {
                            head = head.next;
                        }
                    } else {
                        e.next = ee.next;
                        // Removing the tail moves tail back to the predecessor, whose next is
                        // already null after the previous line.
                        if (tail == ee) {
                            tail = e;
                        }
                    }
                    return;
                }
                e = ee;
            }
        }
}

    /**
     * 非同期実行ジョブを同時に実行できる最大スレッド数を設定します。
     * @param threadCount 最大同時実行可能スレッド数
     */
    public JobExecQueue(int threadCount) {
        // With no slots, the dispatcher would never find one to reserve and would wait forever.
        if (threadCount <= 0) {
            throw new IllegalArgumentException("invalid threadCount");
        }
        this.threadPool = new JobThread[threadCount];
        this.childJobQueue = new ChildJobQueue();
    }

    // JobThreadから呼び出されjobが終了したことを通知する
    private void notifyJobFinished(int threadPoolIndex) {
        // Clearing the slot and calling notifyAll under the pool lock wakes both the dispatcher
        // waiting for a free slot and any cancelJob waiting for this job.
        synchronized (this.threadPool) {
            this.threadPool[threadPoolIndex] = null;
            this.threadPool.notifyAll();
        }
    }

    /**
     * ジョブ実行を開始するためのスレッドを生成し、そのスレッドを開始します。
     * 既にジョブ実行を開始している場合には無視されます。
     */
    public void init() {
        // Until init runs, invoked jobs only accumulate in the queue.
        if (this.dispatcher == null) {
            this.dispatcher = new Thread(this);
            this.dispatcher.start();
        }
    }

    /**
     * 実行中の全ジョブを中断させた後、ジョブ実行用のスレッドを停止させます。
     * 未開始の場合には無視されます。
     */
    public void destroy() {
        if (this.dispatcher != null) {
            // The interrupt ends the dispatcher's wait; run catches it and exits its loop. It is
            // awaited, so the notifyAll below cannot wake it to start another job.
            this.dispatcher.interrupt();
            try {
                this.dispatcher.join();
            } catch (InterruptedException e) {
            }
            this.dispatcher = null;
        }
        // Running threads are interrupted but not joined. A job that ignores the interrupt keeps
        // running after destroy returns, and its later notifyJobFinished only nulls a slot that is
        // already null. Queued jobs are not discarded, so a later init would start dispatching
        // them.
        synchronized (this.threadPool) {
            for (int i = 0; i < this.threadPool.length; i++) {
                if (this.threadPool[i] != null) {
                    if (this.threadPool[i].isAlive()) {
                        this.threadPool[i].interrupt();
                    }
                    this.threadPool[i] = null;
                }
            }
            // An interrupted job skips notifyJobFinished, so a cancelJob waiting for it is woken
            // here.
            this.threadPool.notifyAll();
        }
    }

    /**
     * ジョブの実行をスケジュールします。
     * 受けつけられたジョブは受け付けた順に実行されます。
     * (ただし、実行されるまでの時間は保証されません)
     * この実行要求に対応するジョブスレッドが存在しない場合、
     * スレッドが割り当てられるまでは非同期に実行されません。
     * @param job ジョブ
     */
    public synchronized void invokeJob(Job job)
    {
        // The loader chosen is the first non-null class loader on the current call stack, read
        // from the innermost frame outward. Those frames include this class's own helper classes.
        // It falls back to the thread's context loader if none is non-null or if creating the
        // SecurityManager subclass is refused. That loader becomes the job thread's context
        // loader.
        this.childJobQueue.enqueue(new ChildJobElement(job, (ClassLoader) AccessController.doPrivileged(
                new PrivilegedAction()
                {
                    public Object run() {
                        Class[] classes = null;
                        try
                        {
                            // 呼び出し元のクラスのスタックを取得する
                            classes = new SecurityManager()
                            {
                                public Class[] getCallStack() {
                                    return super.getClassContext();
                                }
                            }.getCallStack();
                        }
                        catch (SecurityException e)
                        {
                            classes = null;
                        }
                        if (classes != null)
                        {
                            for (int i = 0; i < classes.length; i++)
                            {
                                ClassLoader loader = classes[i].getClassLoader();
                                if (loader != null)
                                {
                                    return loader;
                                }
                            }
                        }
                        return Thread.currentThread().getContextClassLoader();
                    }
                })));
        // notify is enough because only the dispatcher waits on this monitor. Since the method is
        // synchronized, the enqueue and the wake-up cannot interleave with the dispatcher's
        // empty-queue check.
        this.notify();
    }

    /**
     * 指定したジョブをキャンセルします。
     * 指定したジョブが既に実行されている場合、その実行が完了するまで待機します。
     * この待機中に、当該スレッドに対して<code>Thread.interrupt()</code>が呼び出された場合、
     * <code>InterruptedException</code>が捕捉され、ただちにこのメソッドから抜けます。
     * @param job ジョブ
     */
    public void cancelJob(Job job)
    {
        // The queue lock is released before the pool lock is taken. A job already dequeued has
        // been handed to its thread under that same lock, so the pool scan finds it there.
        synchronized (this)
        {
            this.childJobQueue.cancel(job);
        }
        synchronized (this.threadPool)
        {
        	try {
                for (int i = 0; i < this.threadPool.length; i++)
                {
                    if (this.threadPool[i] != null)
                    {
                    	// Jobs are matched by identity. wait releases the pool lock so the job's
                    	// thread can clear its slot, and the scan then restarts from slot 0
                    	// because any slot may have changed meanwhile.
                    	if (this.threadPool[i].job == job) {
                    		this.threadPool.wait();
                    		// 先頭から探し直す
                    		i = -1;
                    	}
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The dispatcher thread holds this object as its Runnable, and each job thread references it
     * too. So this runs only once none of those threads is alive.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        this.destroy();
    }

    /**
     * Each pass first reserves a free slot with a new, unstarted JobThread, then waits for a job,
     * then starts the thread. Because the slot is reserved before dequeuing, a job leaves the
     * queue only when a thread is ready for it. While all slots are busy, cancelJob can still
     * remove it from the queue.
     */
    public void run() {
        try {
            for (;;) {
                JobThread t = null;
                synchronized (this.threadPool) {
                    search: for (;;) {
                        for (int i = 0; i < this.threadPool.length; i++)
                        {
                            if (this.threadPool[i] == null)
                            {
                                t = new JobThread(this, i);
                                this.threadPool[i] = t;
                                break search;
                            }
                        }
                        // Woken by notifyJobFinished or destroy once a slot may be free.
                        this.threadPool.wait();
                    }
                }
                ChildJobElement elements = null;
                synchronized (this)
                {
                    while ((elements = this.childJobQueue.dequeue()) == null)
                    {
                        // Woken by invokeJob's notify. An interrupt here or in the slot wait ends
                        // the loop. A slot reserved by this pass is then left holding an unstarted
                        // thread until destroy clears it.
                        this.wait();
                    }

                    // Called under the queue lock, so a cancelJob finds the job either queued or
                    // on its thread. The slot is already reserved, so no other dispatch can use
                    // this thread.
                    t.setJob(elements.job, elements.loader);
                }
            }
        } catch (InterruptedException e) {
        } 
    }
}
