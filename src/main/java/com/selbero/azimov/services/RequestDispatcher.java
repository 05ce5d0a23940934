/*
 * Holds one shared task queue in a public static field, rebuilt on demand if cleared, with a
 * static helper that queues tasks onto it.
 */
package com.selbero.azimov.services;

public final class RequestDispatcher extends TaskQueue {

    public static RequestDispatcher instance = new RequestDispatcher();

    public RequestDispatcher() {
        super(2, 5);
    }

    public static RequestDispatcher getInstance() {
        // The field is public and non-final, so it may be set to null elsewhere.
        if (instance == null)
            instance = new RequestDispatcher();
        return instance;
    }

    /**
     * Queues the task on the shared dispatcher ({@link #getInstance()}).
     */
    public static void dispatch(PrioritizedTask task) {
        getInstance().enqueue(task);
    }

}
