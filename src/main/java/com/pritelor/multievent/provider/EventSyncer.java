/*
 * Fetches the event catalog from the server and imports it, with all callers waiting at the same
 * time sharing one request. awaitSync registers a MaybeEmitter in pendingCallbacks and starts a
 * request only when none is in flight. onStringReady imports the response on success, stores the
 * refresh interval, answers every waiting emitter with the success flag and clears the in-flight
 * request, so the next call sends a new one.
 */
package com.pritelor.multievent.provider;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import android.content.Context;

import com.pritelor.multievent.MultiEventSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.data.BannerUrls;
import com.selbero.azimov.data.MultiEventCatalogUtil;
import com.selbero.azimov.cache.db.CacheRecordTable;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Util;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

class EventSyncer implements EventCallback
{
    private final String conferenceId;
    private final Context context;
    private final MultiEventSettings eventLoader;
    private final CacheRecordTable syncTimestamps;
    /**
     * Emitters waiting for the in-flight request, guarded by locking on the set itself.
     */
    private final HashSet<MaybeEmitter<Boolean>> pendingCallbacks = new HashSet<>();

    /**
     * Non-null while a request is outstanding; reset to null once its response arrives.
     */
    private ApiRequest syncService;

    EventSyncer(Context context, MultiEventSettings eventLoader, CacheRecordTable syncTimestamps)
    {
        this.context = context;
        this.conferenceId = context.getString(R.string.cid);
        this.eventLoader = eventLoader;
        this.syncTimestamps = syncTimestamps;
    }

    private void requestSync(MaybeEmitter<Boolean> callback)
    {
        synchronized (pendingCallbacks)
        {
            pendingCallbacks.add(callback);
        }
        // Later callers find syncService set and only join the waiting set, so they share the
        // result of the first request.
        if (syncService == null)
        {
            syncService = resolveSyncService().setResponseListener(this);
            syncService.send();
        }
    }

    private ApiRequest resolveSyncService()
    {
        return BannerUrls.featuredCategoryRequest(conferenceId);
    }

    /**
     * Builds a new request only to read its URL, which serves as the key for the stored refresh
     * interval.
     */
    String getServiceKey()
    {
        return resolveSyncService().getUrl();
    }

    Maybe<Boolean> awaitSync()
    {
        // If no response arrives within 30 seconds, the Maybe fails with a TimeoutException and
        // the emitter is disposed.
        return Maybe.create((MaybeOnSubscribe<Boolean>) this::requestSync)
                .timeout(30L, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void onStringReady(boolean success, String response, boolean fromCache)
    {
        if (success && Util.isNotBlank(response))
        {
            MultiEventCatalogUtil.importCatalog(context, response);
            // Converts the interval from milliseconds to seconds; for example, 900,000 ms becomes
            // 900 s.
            long refreshSeconds = TimeUnit.MILLISECONDS.toSeconds(eventLoader.getRefreshIntervalMillis());
            syncTimestamps.putInterval(getServiceKey(), refreshSeconds);
        }
        // Notify every waiting subscriber with the result of this sync
        synchronized (pendingCallbacks)
        {
            for (MaybeEmitter<Boolean> callback : pendingCallbacks)
            {
                // Emitters disposed by a timeout or an unsubscribe are skipped; the others receive
                // the success flag.
                if (!callback.isDisposed())
                {
                    callback.onSuccess(Boolean.valueOf(success));
                }
                callback.onComplete();
            }
            pendingCallbacks.clear();
        }
        syncService = null;
    }
}
