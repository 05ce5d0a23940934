/*
 * Downloads the user's event registrations from the proxy and saves them as favorites.
 * syncRegistration sends a GET with the SSO id and token. On a successful reply,
 * parseRegistrationResponse turns the JSON into a response, and buildFavoritesMap maps each record
 * to a timed event keyed by object id. addUnsyncedEvents then adds active events missing from the
 * reply, with state 0, and the whole map is saved through FavoriteSync. The finish callback gets
 * true after saving, or false on a transport, parse or server error, and syncRegistration$default
 * fills in stored credentials for omitted arguments.
 */
package com.pritelor.registration;

import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.sync.FavoriteSync;
import com.pritelor.core.util.Logger;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.proxy.response.ProxyRegistrationResponse;
import com.pritelor.proxy.response.RegistrationStatus;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationSync {
    private final String logTag = RegistrationSync.class.getSimpleName();

    /**
     * Returns null instead of throwing when the JSON is malformed, so callers must treat null as a
     * failed call.
     */
    protected final ProxyRegistrationResponse parseRegistrationResponse(String jsonString) {
        ProxyRegistrationResponse response;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            ProxyRegistrationResponse registrationResponse = gson.fromJson(jsonString, ProxyRegistrationResponse.class);
            response = registrationResponse;
        } catch (com.google.gson.JsonSyntaxException e) {
            Logger.logDebug(logTag, "parseResponse: " + e);
            response = null;
        }
        return response;
    }

    /**
     * Process the registrations returned from the API.
     *
     * @param registrations the registration records.
     * @return a populated favorites map.
     */
    protected final HashMap<String, TimedItem<Event>> buildFavoritesMap(RegistrationStatus[] registrations) {
        HashMap<String, TimedItem<Event>> syncFavoritesMap = new HashMap<>();

        // A null array yields an empty map, which still lets the unsynced events be added and
        // saved.
        if (registrations != null) {
            for( RegistrationStatus status : registrations) {
                long serial = Event.serialFor(status.getObjectId());
                String currentStatus = status.getStatus();
                int favoriteStatus = 0;

                // The hash switch narrows the string and the equals check confirms it, so any
                // status other than the two recognized strings keeps state 0; each record needs a
                // non-null status string.
                switch (currentStatus.hashCode()) {
                    case -2066034798: {
                        if (currentStatus.equals("Waitlisted")) {
                            // Waitlisted becomes 2, the code FavoriteStatusDataObject shows as
                            // favorited, while Registered becomes 1.
                            favoriteStatus = 2;
                        }
                        break;
                    }
                    case 123533986: {
                        if (currentStatus.equals("Registered")) {
                            favoriteStatus = 1;
                        }
                        break;
                    }
                }

                // Without a timestamp the item gets a null date instead of a parsed one.
                Date registeredDate = null;
                String timestamp = status.getTimestamp();
                if (timestamp != null) {
                    registeredDate = DateUtil.parseIso8601(status.getTimestamp());
                }
                Event eventFormatter = new Event(serial);
                TimedItem<Event> timedEvent = new TimedItem<>(registeredDate, eventFormatter, favoriteStatus);
                // The map is keyed by object id, so a later record with the same id replaces an
                // earlier one.
                syncFavoritesMap.put(status.getObjectId(), timedEvent);
            }
        }

        return syncFavoritesMap;
    }

    /**
     * Mask 6 sets bits 2 and 4, so both the id and the token are read from SyncPrefs.
     */
    public final void syncRegistration(FinishCallback finishCallback) {
        syncRegistration$default(this, finishCallback, null, null, 6, null);
    }

    /**
     * Fetch the user's registrations and store them as favorites.
     *
     * @param finishCallback notified with the outcome, may be null
     */
    public final void syncRegistration(final FinishCallback finishCallback, String ssoId, String ssoToken) {
        Intrinsics.checkParameterIsNotNull(ssoId, "ssoId");
        Intrinsics.checkParameterIsNotNull(ssoToken, "ssoToken");

        RequestFactory factory = new RequestFactory(new ProxyConfig(), new PrefsProvider());
        Map<String, Object> params = new HashMap<>();
        params.put("sso_id", ssoId);
        params.put("sso_token", ssoToken);
        // The anonymous listener below receives the raw reply string and decides which value the
        // callback gets.
        factory.createRequest(Endpoint.REGISTRATIONS).get().setParams(params).setResponseListener((EventCallback) (new EventCallback() {
            @Override
            public final void onStringReady(boolean success, String string, boolean cached) {

                if (success) {
                    Intrinsics.checkExpressionValueIsNotNull(string, "string");
                    ProxyRegistrationResponse response = parseRegistrationResponse(string);
                    // A null response from malformed JSON and a non-zero error code are both
                    // failures, but only the latter has details to log.
                    if (response == null || response.getErrorCode() != 0) {
                        if (response != null) {
                            Logger.logDebug(logTag, "GET registrations call failed with error_code=" +
                                    response.getErrorCode() + ", msg=" + response.getMessage());
                        }

                        if (finishCallback != null) {
                            finishCallback.onFinish(false);
                        }
                    } else {
                        ProxyRegistrationResponse.RegistrationList data = response.getData();
                        HashMap<String, TimedItem<Event>> syncFavoritesMap =
                                buildFavoritesMap(data != null ? data.getRegistrations() : null);
                        // Unsynced events must be merged before saving so that they are written in
                        // the same batch, with state 0.
                        addUnsyncedEvents(syncFavoritesMap);
                        FavoriteSync favoriteSync = new FavoriteSync();
                        Collection<TimedItem<Event>> values = syncFavoritesMap.values();
                        Intrinsics.checkExpressionValueIsNotNull(values, "syncFavoritesMap.values");
                        favoriteSync.saveFavorites(kotlin.collections.CollectionsKt.toList(values), 2, null);
                        // The callback reports true only after the save call has returned.
                        if (finishCallback != null) {
                            finishCallback.onFinish(true);
                        }
                    }
                } else if (finishCallback != null) {
                    finishCallback.onFinish(success);
                }

            }
        })).send();
    }

    /**
     * Adds the active events with status 1 that the server didn't return, with status 0.
     *
     * @param syncFavoritesMap the favorites built from the server response
     */
    protected final void addUnsyncedEvents(HashMap<String, TimedItem<Event>> syncFavoritesMap) {
        // Map keys are the server's object ids, while the check below looks up each event's
        // original serial.
        Intrinsics.checkParameterIsNotNull(syncFavoritesMap, "syncFavoritesMap");
        Event[] events = EventFavorites.getActiveEvents();
        Intrinsics.checkExpressionValueIsNotNull(events, "EventFavorites.getActiveEvents()");
        Collection<Event> unsynced = new ArrayList<>();

        for (Event event : events) {
            Intrinsics.checkExpressionValueIsNotNull(event, "event");
            // For example, an active event with sort order 1 whose original serial is absent from
            // the reply is added with state 0, while an event the server returned keeps its server
            // state.
            if (1 == event.getSortOrder() && !syncFavoritesMap.containsKey(event.getOriginalSerial())) {
                unsynced.add(event);
            }
        }

        for (Event event : (List<Event>) unsynced) {
            Map<String, TimedItem<Event>> favorites = syncFavoritesMap;
            String serial = event.getOriginalSerial();
            Intrinsics.checkExpressionValueIsNotNull(serial, "event.getOriginalSerial()");
            TimedItem<Event> timedEvent = new TimedItem<>((Date) null, event, 0);
            favorites.put(serial, timedEvent);
        }

    }

    /**
     * Bit 2 of the mask replaces ssoId and bit 4 replaces ssoToken with stored values, and bit 1
     * changes nothing; a non-null marker throws instead of syncing.
     */
    public static void syncRegistration$default(RegistrationSync sync, FinishCallback finishCallback, String ssoId, String ssoToken, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: syncRegistration");
        } else {
            if ((mask & 2) != 0) {
                ssoId = SyncPrefs.getExternalUserId();
                Intrinsics.checkExpressionValueIsNotNull(ssoId, "SyncPrefs.getExternalUserId()");
            }

            if ((mask & 4) != 0) {
                ssoToken = SyncPrefs.getExternalToken();
                Intrinsics.checkExpressionValueIsNotNull(ssoToken, "SyncPrefs.getExternalToken()");
            }

            sync.syncRegistration(finishCallback, ssoId, ssoToken);
        }
    }
}
