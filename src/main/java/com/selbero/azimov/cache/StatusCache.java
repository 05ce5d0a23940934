package com.selbero.azimov.cache;

import com.selbero.azimov.data.Event;
import com.selbero.azimov.services.SyncTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of sync states per event
 */
public class StatusCache {

    /**
     * The instance is created lazily under the class lock in getInstance.
     */
    private static StatusCache instance = null;

    private Map<Event, SyncTracker.SyncState> entries;

    private StatusCache() {
        // A concurrent map lets findPendingKey iterate while other threads put entries, without a
        // ConcurrentModificationException.
        entries = new ConcurrentHashMap<>();
    }

    public static synchronized StatusCache getInstance() {
        if (instance == null) {
            instance = new StatusCache();
        }
        return instance;
    }

    public SyncTracker.SyncState getStatus(Event searchKey) {
        return entries.get(searchKey);
    }

    /**
     * A null event is ignored, because ConcurrentHashMap rejects null keys.
     */
    public void putStatus(Event event, SyncTracker.SyncState status) {
        if (event != null) {
            entries.put(event, status);
        }
    }

    /**
     * Find an item that is in PENDING status and that overlaps with the specified item
     * @param searchKey Object to search by
     * @return Found key, null if none
     */
    public Event findPendingKey(Event searchKey) {
        // The first PENDING entry that overlaps is returned. Map order decides which one wins when
        // several overlap.
        for (Map.Entry<Event, SyncTracker.SyncState> item : entries.entrySet()) {
            if (SyncTracker.SyncState.PENDING.equals(item.getValue())) {
                Event testKey = item.getKey();
                if (testKey.overlapsWith(searchKey)) {
                    return testKey;
                }
            }
        }
        return null;
    }

    /**
     * Reset (wipe) the cache
     */
    public synchronized void reset() {
        // Clearing the singleton means the next getInstance builds an empty cache. An instance
        // already handed out keeps its entries.
        instance = null;
    }


}
