/*
 * Fetches the meetings list through a request built by the provider from ProductBase, parses the
 * JSON object or array reply on an I/O pool, saves the meetings, deletes stored meetings missing
 * from the reply and posts a change notice on the main thread. When meetings are disabled in
 * config, no request is made and only the loader's deleteExcept call runs on the secondary pool.
 * The provider decides the request, its payload shape and the parser, so one flow serves both
 * reply formats.
 */
package com.selbero.azimov.services;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.interfaces.SyncProvider;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.menu.MeetingListLoader;
import com.selbero.azimov.navigation.Placeholder;
import com.selbero.azimov.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sync service which syncs the meetings list from the API
 */
public class ApiSyncService {

    public void startSync() {
        if (!AppConfig.isMeetingsEnabled()) {
            ThreadPools.getSecondary().execute(() -> {
                resetSentFlag();
            });

            return;
        }

        // With no provider there is no request to build, so nothing is sent.
        SyncProvider syncRequest = ProductBase.getInstance().createDefaultAf();
        if (syncRequest == null) {
            return;
        }

        ApiRequest request = syncRequest.createRequest();
        PayloadType payloadType = syncRequest.getPayloadType();
        // Only the callback matching the provider's payload type is registered; for any other
        // value the request is still sent, but no JSON callback is set here, so its reply never
        // reaches this class.
        switch (payloadType) {

            case OBJECT:
                request.setJsonObjectCallback((success, request1, response) -> {
                    dispatchObject(syncRequest, success, request1, response);
                });
                break;

            case ARRAY:
                request.setJsonArrayCallback((success, request1, response) -> {
                    dispatchArray(syncRequest, success, request1, response);
                });
                break;

            default:
                break;

        }

        request.send();
    }

    private void dispatchArray(SyncProvider syncRequest, boolean successful, ApiRequest request, JSONArray response) {
        if (response == null) { return; }

        // Parsing and the database writes that follow run on the I/O pool rather than on the
        // thread that delivers the callback.
        ThreadPools.getIoPool().execute(() -> {
            sendArrayResult(syncRequest, successful, response);
        });
    }

    private void dispatchObject(SyncProvider syncRequest, boolean successful, ApiRequest request, JSONObject response) {
        if (response == null) { return; }

        ThreadPools.getIoPool().execute(() -> {
            sendObjectResult(syncRequest, successful, response);
        });
    }

    private void sendArrayResult(SyncProvider syncRequest, boolean successful, JSONArray response) {
        List<Meeting> items = syncRequest
                .createParser()
                .parseArray(response);

        onItemsSynced(successful, items);
    }

    private void sendObjectResult(SyncProvider syncRequest, boolean successful, JSONObject response) {
        List<Meeting> items = syncRequest
                .createParser()
                .parseObject(response);

        onItemsSynced(successful, items);
    }

    private static void postChangeNotice() {
        EventHub.BusProvider.post(new Placeholder());
    }

    private static void resetSentFlag() {
        MeetingListLoader meetingListLoader = new MeetingListLoader();
        meetingListLoader.deleteExcept("");
    }

    /**
     * Saves every synced meeting, then removes meetings whose row id (serial) is not in this
     * response, so the stored set matches the server list.
     */
    public void onItemsSynced(boolean successful, List<Meeting> items) {
        // A failed reply or a null parser result returns before any save or delete, so stored
        // meetings stay as they were.
        if (!successful || items == null) {
            return;
        }

        // Serials are joined with commas, e.g. meetings with serials 4 and 9 give "4,9", and that
        // string tells deleteExcept which rows to keep.
        StringBuilder alreadyPresent = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            Meeting item = items.get(i);
            item.save();

            if (alreadyPresent.length() > 0) {
                alreadyPresent.append(",");
            }

            alreadyPresent.append(item.getSerial());
        }

        MeetingListLoader meetingListLoader = new MeetingListLoader();
        meetingListLoader.deleteExcept(alreadyPresent.toString());

        // The change notice is posted from the main thread only after saving and pruning have
        // finished on the worker thread.
        Util.runOnMainThread(() -> {
            postChangeNotice();
        });
    }

    /**
     * Payload type (objects are expected in object or array format)
     */
    public enum PayloadType {
        OBJECT,
        ARRAY
    }
}
