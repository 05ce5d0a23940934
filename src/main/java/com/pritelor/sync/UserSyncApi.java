/*
 * Keeps one list shared by the request queue and the cache. enqueue runs the mapper at once, on
 * the caller's thread, and appends its result. clear empties that same list. The state listener
 * only records the latest object it was given.
 */
package com.pritelor.sync;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The user sync component (SyncApi), written from its callers in AttendeeApi: the request queue
 * takes what the mapper makes of each query, the cache holds those results until it is cleared
 * (logout), and the state listener keeps the last identity state it was told of.
 */
public class UserSyncApi implements SyncApi {

    /**
     * Every add and clear locks this list's own monitor, so they never interleave across threads.
     * The mapper runs before the lock is taken, outside it.
     */
    private final List<Object> cached = new ArrayList<>();
    private Object lastState;

    private final Requests requests = new Requests() {
        @Override
        public <Q> void enqueue(Q query, Function1<? super Q, ?> mapper) {
            Object request = mapper.invoke(query);
            synchronized (cached) {
                cached.add(request);
            }
        }
    };

    private final Cache cache = new Cache() {
        @Override
        public void clear() {
            synchronized (cached) {
                cached.clear();
            }
        }
    };

    private final StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(Object state) {
            lastState = state;
        }
    };

    @Override
    public Requests getRequests() {
        return requests;
    }

    @Override
    public Cache getCache() {
        return cache;
    }

    @Override
    public StateListener getStateListener() {
        return stateListener;
    }

    /**
     * Needs no setup, since all three parts are ready once the object is constructed.
     */
    @Override
    public void start() {
    }
}
