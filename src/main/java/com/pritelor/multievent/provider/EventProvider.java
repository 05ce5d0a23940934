/*
 * Serves events from the local DB and keeps them fresh. Each query first checks whether the cache
 * record for the syncer's service key has expired and, if so, waits for a sync before loading.
 * EventSyncer and the provider share one CacheRecordTable. The sync result then decides whether
 * the memoised recent-events stream is rebuilt.
 */
package com.pritelor.multievent.provider;

import io.reactivex.Flowable;
import io.reactivex.Single;

import android.content.Context;

import com.pritelor.multievent.MultiEventSettings;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.cache.db.CacheRecordTable;

/**
 * <p>
 *  EventProvider loads events and caches them in the local DB.
 * </p>
 */
public class EventProvider implements EventStore {

    private final EventSyncer sortStrategy;
    private final CacheRecordTable cacheRecordTable;

    /**
     * Memoised recent-events stream; null makes the next fetchCached call rebuild it.
     */
    private Flowable<EventItem> cachedEvents;
    private final EventLoader eventStore;

    /**
     * Constructor
     * @param context the context
     * @param settings the settings
     */
    public EventProvider(Context context, MultiEventSettings settings) {
        cacheRecordTable = CacheRecordTable.getInstance(context);
        sortStrategy = new EventSyncer(context, settings, cacheRecordTable);
        eventStore = new EventLoader(context, CachePidTable.getInstance(context));
    }

    private org.reactivestreams.Publisher fetchAll(Boolean ignored) throws Exception
    {
        return eventStore.observeAllEvents();
    }

    private org.reactivestreams.Publisher fetchCached(Boolean force) throws Exception
    {
        // A true sync result or a missing stream forces a fresh load, and cache() lets later
        // subscribers replay it instead of reloading.
        if (force || cachedEvents == null) {
            cachedEvents = eventStore.observeRecentEvents().cache();
        }

        return cachedEvents;
    }

    /**
     * Syncs the events if the cached data has expired; otherwise emits false.
     */
    private Flowable<Boolean> syncIfExpired()
    {
        final Flowable<Boolean> unSynced = Flowable.just(false);

        // Expiry is checked when the caller builds the stream, not when it subscribes.
        return cacheRecordTable.isExpired(sortStrategy.getServiceKey()) ?
            sortStrategy.awaitSync().toFlowable() :
            unSynced;
    }
    @Override
    public Single<Boolean> observeSyncStatus()
    {
        // Dropping the memoised stream makes the next fetch reload after this sync.
        cachedEvents = null;
        // A sync that ends without a value counts as false.
        return sortStrategy.awaitSync().toSingle(false);
    }
    @Override
    public Flowable<EventItem> observeAllEvents() {
        return syncIfExpired().flatMap((Boolean proceed) -> EventProvider.this.fetchCached(proceed));
    }
    @Override
    public Flowable<EventItem> observeRecentEvents() {
        // fetchAll ignores the sync result; the sync only has to finish before loading starts.
        return syncIfExpired().flatMap((Boolean proceed) -> EventProvider.this.fetchAll(proceed));
    }
}
