/*
 * Groups small registration types under one holder class: the three-step SyncState, the
 * StateChanged event that carries a new state, and the Badge data a row renders.
 */
package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * The registration state of sessions, the bus event posted when it changes, and the badge a
 * session row shows for it.
 */
public final class SyncTracker {

    /**
     * Private and empty: the class only holds nested types and is never instantiated.
     */
    private SyncTracker() {
    }

    /** The registration state of a session for the current user. */
    public enum SyncState {
        UNREGISTERED,
        PENDING,
        REGISTERED
    }

    /**
     * Posted on the bus when the registration state of a session changed; screens that show
     * registration state refresh on it.
     */
    public static class StateChanged {
        /**
         * Final and set once in the constructor, so a posted event's state cannot change after
         * posting.
         */
        public final SyncState state;

        public StateChanged(SyncState state) {
            this.state = state;
        }
    }

    /**
     * What a session row shows about registration: a label, a number, an icon beside the label
     * and a badge image. Any of them may be null.
     */
    public static class Badge {
        public String label;
        public Integer number;
        public Drawable icon;
        public Drawable badge;
    }
}
