/*
 * Runs PrioritizedTasks on a thread pool whose waiting tasks sit in a PriorityBlockingQueue, so
 * they leave the queue in the order given by PrioritizedTask.compareTo. Callers can look up a
 * waiting task by key and read the queue size and the number of running tasks.
 */
package com.selbero.azimov.services;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue {

    private final BlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
    private ThreadPoolExecutor executor;

    public TaskQueue(int minThreads, int maxThreads) {
        executor = new ThreadPoolExecutor(minThreads, maxThreads, 100L, TimeUnit.MILLISECONDS, queue);
    }

    public void enqueue(PrioritizedTask task) {
        executor.execute(task);
    }

    /**
     * Searches only tasks still waiting, not running ones; the key must not be null.
     */
    public PrioritizedTask findTask(String key) {
        for (Runnable run : executor.getQueue()) {
            PrioritizedTask task = (PrioritizedTask) run;
            if (key.equals(task.getKey())) {
                return task;
            }
        }
        return null;
    }

    public int getQueueSize() {
        return executor.getQueue().size();
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }
}
