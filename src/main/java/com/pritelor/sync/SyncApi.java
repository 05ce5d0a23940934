/*
 * Groups the user sync component's three parts as nested interfaces, each reached through its own
 * getter. Everything else, such as start, comes from AppComponent.
 */
package com.pritelor.sync;

import com.pritelor.core.AppComponent;

import kotlin.jvm.functions.Function1;

/**
 * The user sync component: its request queue, its cache and the listener of identity changes.
 */
public interface SyncApi extends AppComponent {

    /**
     * Queued sync requests.
     */
    interface Requests {
        /**
         * Queues what the mapper makes of the query.
         */
        <Q> void enqueue(Q query, Function1<? super Q, ?> mapper);
    }

    /**
     * Cached sync data.
     */
    interface Cache {
        void clear();
    }

    /**
     * Told when the user's identity state changes.
     */
    interface StateListener {
        /**
         * The state is untyped, so implementations receive whatever object the caller passes.
         */
        void onStateChanged(Object state);
    }

    Requests getRequests();

    Cache getCache();

    StateListener getStateListener();
}
