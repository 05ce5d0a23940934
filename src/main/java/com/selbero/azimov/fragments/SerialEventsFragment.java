/*
 * Lists the events that have polls with a given status. onCreate restores saved ids and then
 * fetches the list from SessionLiveApi. The callback keeps the serials that parse to Event objects
 * and reloads the list once the fragment is still alive. Until ids exist, the loader returns an
 * empty cursor. The ids are saved in instance state, so a recreated fragment can show results
 * before the fetch finishes. Opening an item goes straight to the event's live-polls tab.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DetailsDisplayQueries;
import com.selbero.azimov.data.Section;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventQueryBuilder;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class SerialEventsFragment extends FavoriteSessionsFragment {

    private ArrayList<Long> favoriteEventIds = new ArrayList<>();

    private void fetchEventsWithPolls() {
        String status = getPollStatus();
        SessionLiveApi.getInstance().fetchSessionsWithPolls(status, new ActionCallback<ArrayList<String>>() {
            public void onResult(Boolean success, ArrayList<String> results) {
                // Cleared before checking success, so a failed or null result empties the list.
                favoriteEventIds.clear();
                if (success != null && success.booleanValue() && results != null) {
                    Iterator result = results.iterator();

                    while (result.hasNext()) {
                        String serial = (String) result.next();
                        DataObject o = SessionLiveApi.parseSession(serial);
                        if (o instanceof Event) {
                            favoriteEventIds.add(Long.valueOf(o.getSerial()));
                        }
                    }
                }

                // The reload is posted only when the fragment is still alive, since the callback
                // can arrive after it is gone.
                Util.runIfAlive(SerialEventsFragment.this, new Runnable() {
                    public void run() {
                        reloadData();
                    }
                });
            }
        });

    }

    @Override
    protected void setupDetailHeader() {
        // don't add header
    }

    private String getPollStatus() {
        Nav nav = getNavigation();

        // Status comes from the "status" parameter first. Otherwise a last path segment such as
        // "status=closed" gives "closed", and with neither the default is "open".
        String status = nav.getParam("status");

        if (TextUtils.isEmpty(status)) {
            Uri uri = nav.toUri();
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment.startsWith("status=")) {
                status = lastPathSegment.substring("status=".length());
            }
        }

        if (TextUtils.isEmpty(status)) {
            status = "open";
        }

        return status;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (favoriteEventIds.isEmpty()) {
            // With no ids yet, this returns an empty loader, so the list is blank until the fetch
            // completes.
            return QueryCursorLoader.createEmpty(getAppContext());
        }

        // The stored ids are passed to setSpeakerIds, ordered by event start time, with children
        // excluded.
        EventQueryBuilder builder = new EventQueryBuilder()
                .setSpeakerIds(favoriteEventIds)
                .setOrderBy("event.time_start")
                .setExcludeChildren(true);

        return builder.buildLoader();
    }

    @Override
    protected void openItemById(long itemId) {
        final Event item = new Event(itemId);
        final Nav nav = new Nav(item);
        // The tab is set to the one for the live-polls detail style, so the event opens on that
        // tab.
        nav.setTab(Long.toString(Section.findTabIdForItem(item, DetailsDisplayQueries.DetailsStyle.SESSION_LIVE_POLLS)));

        ActionDispatcher.post(nav);
    }

    @Override
    protected Boolean getShowHeaders() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The ids are saved as a primitive array and restored in onCreate before the fetch starts.
        outState.putLongArray("ARG_SERIALS_EVENTS_WITH_POLL", ArrayUtils.toPrimitiveLongArray(favoriteEventIds));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("ARG_SERIALS_EVENTS_WITH_POLL")) {
            favoriteEventIds = ArrayUtils.toLongList(savedInstanceState.getLongArray("ARG_SERIALS_EVENTS_WITH_POLL"));
        }

        // Fetches on every create, even after a restore, so the restored ids are later replaced by
        // fresh results.
        fetchEventsWithPolls();
    }
}
