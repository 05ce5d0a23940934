/*
 * Holds one SyncState, null until set; the volatile field makes a value set on one thread visible
 * to getters on other threads.
 */
package com.pritelor.bus;

import com.pritelor.core.account.SyncState;

/**
 * Keeps the user sync state the analytics events are tracked under.
 */
public class SyncHandler {

    private volatile SyncState syncState;

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public SyncState getSyncState() {
        return syncState;
    }
}
