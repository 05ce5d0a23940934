/*
 * Shows the signed-in user's own events in two sections, upcoming and attended, both built from an
 * id list kept in the PREF_CACHE_MY_EVENTS setting. onResume picks the path. Without a token the
 * picker asks for sign-in. Online, it first shows any cached list, then either refreshes an
 * expired token or requests the list at once. Offline, it shows the cache or fails. The request
 * runs on its own thread and reports to catalogCallback, which stores the ids and asks
 * onEventReady, on the UI thread, to query the local event table again. The state field, shared
 * with the base class, drives updateStatusIndicator.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.HomeActivity;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.cache.db.CacheRecordTable;
import com.selbero.azimov.multievent.EventCursorAdapter;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.JsonGetRequest;
import com.selbero.azimov.services.StringRequest;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.SyncRefreshTokenRequest;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEventsFragment extends MultiEventPickerFragment {

    /**
     * Assigned only in initClickListener, and subscribeToEvent passes it to every request.
     * initClickListener must therefore run before the first request, or that request carries a
     * null callback.
     */
    private StringRequest.StringCallback catalogCallback;
    /**
     * Both adapters are created in populateData. clearAdapters and onEventReady use them without
     * null checks.
     */
    private EventCursorAdapter upcomingAdapter;
    private EventCursorAdapter attendedAdapter;

    private void handleLoadResult(final boolean success, final int statusCode) {
        // This check keeps a late token result from touching a finished screen. The result is then
        // moved to the UI thread, because it may arrive on a worker thread.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // pass to ui thread
        Util.runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                MyEventsFragment.this.onCatalogResponse(success, statusCode);
            }
        });
    }

    private void fetchCatalogStatus() {

        // attempt refresh
        SyncRefreshTokenRequest.execute(getActivity(),
                (success, statusCode) -> MyEventsFragment.this.handleLoadResult(success, statusCode));
    }

    private void clearAdapters() {
        upcomingAdapter.changeCursor(null);
        attendedAdapter.changeCursor(null);
    }

    private long markLoadFailed() {
        // Returns the token expiry time. It comes from the external token when the multi-database
        // picker is configured and from the sync token otherwise. onResume compares it with
        // System.currentTimeMillis, so it is in epoch milliseconds.
        long tokenExpires;
        if (AppConfig.isMultiDbPicker()) {
            tokenExpires = SyncPrefs.getExternalTokenExpires();
        } else {
            tokenExpires = SyncPrefs.getSyncTokenExpiresDefault(Controller.getContext());
        }
        return tokenExpires;
    }

    private boolean isAuthenticated() {

        // have external?
        if (AppConfig.isMultiDbPicker()) {
            return SyncPrefs.hasExternalToken();
        } else {
            return SyncPrefs.hasSyncToken();
        }
    }

    private void onCatalogResponse(boolean success, int statusCode) {

        // success?
        if (success) {
            // subscribe
            subscribeToEvent(getDefaultEvent());
        } else {

            // failed
            if (MyEventsFragment.this.state == PickerState.LOADING) {
                MyEventsFragment.this.state = PickerState.FAILED;
                MyEventsFragment.this.updateStatusIndicator();
            }

            // unauthorized?
            if (statusCode == 401) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ApiRequest req = getDefaultEvent();
        final Activity activity = getActivity();

        // user not authenticated
        if (!isAuthenticated()) {

            // clear and update state
            clearAdapters();
            // Both lists are emptied, so no earlier user's events stay visible while sign-in is
            // required.
            state = PickerState.AUTH_REQUIRED;
        } else {

            // authenticated
            // reset state?
            if (state == PickerState.AUTH_REQUIRED) {
                // When the user returns after signing in, the picker leaves AUTH_REQUIRED. Other
                // states are kept.
                state = PickerState.LOADING;
            }

            // online?
            if (ApiAuth.isOnline()) {

                // load cached data e.g speed up ui
                if (GlobalSettings.getInstance().contains("PREF_CACHE_MY_EVENTS")) {
                    // The cached ids are shown at once, so the screen is filled while the network
                    // request is still running.
                    onEventReady(activity);
                }

                // token expired?
                final long tokenExpires = markLoadFailed();
                // If the stored expiry is 5000 ms and the current time is 6000 ms, the token has
                // expired. The token is refreshed first, and the list request follows from
                // onCatalogResponse.
                if (System.currentTimeMillis() > tokenExpires) {

                    // refresh token first
                    fetchCatalogStatus();
                } else {

                    // proceed with new request
                    subscribeToEvent(req);
                }
            } else {

                // decide between state
                if (!GlobalSettings.getInstance().contains("PREF_CACHE_MY_EVENTS")) {
                    // Offline with nothing cached there is nothing to show, so the picker fails.
                    // updateStatusIndicator is called again at the end of onResume.
                    state = PickerState.FAILED;
                    updateStatusIndicator();
                } else {
                    onEventReady(activity);
                }
            }
        }

        // update state
        updateStatusIndicator();
    }

    @Override
    public void populateData(Context context, com.commonsware.cwac.merge.MergeAdapter data) {
        upcomingAdapter = new EventCursorAdapter(
                context,
                R.layout.row_2lines,
                getString(R.string.multievent_picker_upcoming_events),
                null,
                this.retryListener);
        data.addAdapter(upcomingAdapter);

        attendedAdapter = new EventCursorAdapter(
                context,
                R.layout.row_2lines,
                getString(R.string.multievent_picker_attended_events),
                null,
                this.retryListener);
        data.addAdapter(attendedAdapter);
    }

    @Override
    protected ApiRequest getDefaultEvent() {
        // The request is built from the API_myevents_url string resource and the application
        // context.
        return ApiRequest.create(Controller.getContext(), getString(R.string.API_myevents_url)).get();
    }

    @Override
    protected void updateStatusIndicator() {
        super.updateStatusIndicator();

        try {
            // Only the EMPTY state is customized: the empty layout shows the my-events message,
            // and the extra button is hidden but keeps its space.
            switch (this.state) {
                case EMPTY:
                    // all lists are empty
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_no_my_event_msg));
                    break;

                default:
                    break;
            }
        } catch (IllegalStateException e) {
            Logger.error(this, "updateStatusIndicator", e);
        }
    }

    @Override
    protected void isAnalyticsEnabled() {
        // initClickListener runs before onActivityReady, so catalogCallback is already set for
        // anything onActivityReady starts.
        initClickListener();
        onActivityReady(getActivity());
    }

    @Override
    public void onEventCached(Context context, String json) {

        // collect event ids
        String ids = "";
        try {
            // The JSON array of objects becomes a parenthesised, comma-separated list of their
            // EventID values. For example, [{"EventID":"7"},{"EventID":"12"}] becomes "(7,12)",
            // and an empty array becomes "()".
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                if (ids.length() > 0) {
                    ids += ",";
                }

                // append
                ids += item.getString("EventID");
            }
        } catch (JSONException e) {
            // On a parse error the ids gathered so far are kept and still stored below.
            Logger.error(this, "refreshCache", e);
        }
        // build new string
        ids = "(" + ids + ")";

        // store
        GlobalSettings.getInstance().putString("PREF_CACHE_MY_EVENTS", ids);
    }

    @Override
    protected void subscribeToEvent(ApiRequest event) {

        // generate url
        String url = event.getUrl();

        // class defined?
        StringRequest request;
        // A request class set in config replaces JsonGetRequest. It must have a public constructor
        // taking Context, String and StringCallback.
        Class clo = AppConfig.getFavoriteSyncGetmyeventsClass();
        if (clo == null) {
            request = new JsonGetRequest(getActivity(), url, catalogCallback);
        } else {
            // custom
            Constructor method;
            try {
                method = clo.getConstructor(Context.class, String.class, StringRequest.StringCallback.class);
            } catch (NoSuchMethodException e) {
                Logger.error(this, "downloadCatalog", e);
                // Without that constructor no request is sent, and the picker state is left as it
                // is.
                return;
            }

            try {
                request = (StringRequest) method.newInstance(getActivity(), url, catalogCallback);
            } catch (java.lang.InstantiationException | IllegalAccessException | InvocationTargetException e) {
                Logger.error(this, "downloadCatalog", e);
                // If construction fails, request stays null and the method returns below without
                // starting anything.
                request = null;
            }
        }

        // start non-ui thread
        if (request == null) {
            return;
        }
        // The request runs on a plain new thread, so its callbacks come back off the UI thread.
        // The callbacks below switch threads themselves.
        new Thread(request).start();
    }

    @Override
    protected void initClickListener() {
        super.initClickListener();

        // onResult is the failure path without a cache key; it only marks a still-loading picker
        // FAILED on the UI thread.
        this.catalogCallback = new StringRequest.StringCallback() {
            @Override
            public void onResult(String content) {
                // fragment removed?
                if (isDetached()) {
                    return;
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // call from ui thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRequestFailed();
                    }
                });
            }

            private void onRequestFailed() {
                // skip update
                if (MyEventsFragment.this.state == PickerState.LOADING) {
                    MyEventsFragment.this.state = PickerState.FAILED;
                    MyEventsFragment.this.updateStatusIndicator();
                }
            }

            @Override
            public void onResultWithKey(String content, String key) {

                // fragment destroy?
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // put cache
                CacheRecordTable.getInstance(activity).putInterval(key, AppConfig.getMultiEventCatalogRefreshIntervalMinutes() * 60);

                // The ids are stored even if the fragment has been detached in the meantime, so
                // the next onResume can show them from the cache.
                MyEventsFragment.this.onEventCached(activity, content);

                // fragment destroy?
                if (isDetached()) {
                    return;
                }
                final Activity current = getActivity();
                if (null == current) {
                    // skip
                    return;
                }

                // call from ui thread
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onEventReady swaps adapter cursors and updates views, so it has to run
                        // on the UI thread.
                        MyEventsFragment.this.onEventReady(current.getApplicationContext());
                    }
                });
            }
        };
    }

    @Override
    public void onEventReady(Context context) {
        // fragment destroy
        if (isDetached()) {
            return;
        }

        // check for my events
        if (GlobalSettings.getInstance().contains("PREF_CACHE_MY_EVENTS")) {

            // upcoming
            String ids = GlobalSettings.getInstance().getString("PREF_CACHE_MY_EVENTS", "()");
            // Upcoming events are sorted by start time, oldest first. Attended ones are sorted
            // newest first, so the most recent past event leads.
            Cursor upcomingCursor = CachePidTable.getInstance(context).getEventsByOriginalIds(ids, "time_start");
            Cursor pastCursor = CachePidTable.getInstance(context).getPastEventsByOriginalIds(ids, "time_start DESC");

            upcomingAdapter.changeCursor(upcomingCursor);
            attendedAdapter.changeCursor(pastCursor);

            // One row in either section is enough for SUCCESS: no upcoming and two attended events
            // still counts as SUCCESS. EMPTY needs both sections to be empty.
            state = (upcomingAdapter.getCount() > 0 || attendedAdapter.getCount() > 0)
                    ? PickerState.SUCCESS : PickerState.EMPTY;

            updateStatusIndicator();
        }
    }

}
