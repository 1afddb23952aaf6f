/*
 * Runs submitted tasks on a thread pool while keeping at most maxConcurrency of them in flight,
 * with the rest waiting in a local FIFO list. submit appends a task and calls drain, which hands
 * queued tasks to the pool while the active count allows. Each task's wrapper calls onTaskDone
 * when the task ends, which lowers the count and drains again. The queue and counter are shared by
 * these methods under the instance lock.
 */
package com.testfairy.h.concurrent;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThrottledExecutor {

    private LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private int activeCount;
    private int maxConcurrency;
    private Executor executor;

    public ThrottledExecutor(int maxConcurrency) {
        this.maxConcurrency = maxConcurrency;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(maxConcurrency, maxConcurrency, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Idle threads end after a minute, so an instance that is dropped leaves no thread behind.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    private synchronized void drain() {
        while (!queue.isEmpty() && activeCount < maxConcurrency) {
            final Runnable task = queue.removeFirst();
            activeCount++;
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // Running this in finally frees the slot even when the task throws;
                        // otherwise a failed task would hold its slot, and with maxConcurrency 2,
                        // two failures would stall the queue for good.
                        onTaskDone();
                    }
                }
            };
            executor.execute(wrapper);
        }
    }

    private synchronized void onTaskDone() {
        --activeCount;
        drain();
    }

    synchronized public void submit(Runnable r) {
        queue.add(r);
        drain();
    }

    /**
     * Only drops tasks still waiting here; tasks already handed to the pool keep running and still
     * call onTaskDone.
     */
    synchronized public void clear() {
        queue.clear();
    }
}
