/*
 * Shows a list of catalog events whose rows come from subclasses through populateData, with a
 * status panel driven by the PickerState field. Startup runs through isAnalyticsEnabled: it sets
 * the row click listener, builds the list adapter, then passes getDefaultEvent() to
 * handleEventResult, which checks the cache record for the request URL. Cached data triggers
 * onEventReady, and an expired record sends the request. A successful reply goes to onEventCached,
 * its refresh interval is recorded, and the list is rebuilt on the UI thread; a failed reply, or
 * no cache while offline, moves the panel to FAILED.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.HomeActivity;
import com.selbero.azimov.data.BannerUrls;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.CategoryItem;
import com.selbero.azimov.cache.db.CacheRecordTable;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.multievent.EventPidOpener;
import com.selbero.azimov.multievent.PidOpener;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

public abstract class MultiEventPickerFragment extends BaseCursorListFragment {

    /**
     * Picker states
     */
    public enum PickerState {
        LOADING,
        AUTH_REQUIRED,
        FAILED,
        EMPTY,
        LOC_WAIT,
        Page,
        SUCCESS
    }

    /**
     * Starts as LOADING so the first updateStatusIndicator call shows the loading text;
     * markLoadFailed changes the state only while it is still LOADING.
     */
    protected PickerState state = PickerState.LOADING;
    /**
     * Set by initClickListener to send a clicked view to onItemClick, which opens the CatalogEvent
     * stored in the view's tag.
     */
    protected View.OnClickListener retryListener;
    protected Button extraButton;
    protected View emptyLayout;
    protected TextView emptyText;
    /**
     * Created in onAttach from the hosting activity, so it is null until then; onItemClick checks
     * for that.
     */
    protected PidOpener selectionListener;

    /**
     * Response callback registered in subscribeToEvent. Cache work runs first with the context
     * from Controller. UI steps are posted to the main thread with runOnUiThread, and only while
     * the fragment still has an activity.
     */
    private void onEventLoaded(final ApiRequest request, boolean isSuccess, String eventJson, boolean forwarded) {
        if (isSuccess) {

            // check we can still do something later
            Context context = Controller.getContext();
            // With a context, the JSON is handed to onEventCached, then the URL's interval is
            // stored as the configured minutes times 60; for example, 15 minutes becomes 900.
            if (context == null) {
                return;
            }

            // event loaded
            onEventCached(context, eventJson);

            // mark data as last checked
            CacheRecordTable.getInstance(context).putInterval(request.getUrl(), AppConfig.getMultiEventCatalogRefreshIntervalMinutes() * 60);

            // Skip all UI work when isDetached() is true; the cache write above has already happened, so
            // the next load still sees the new data.
            if (isDetached()) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // By default onActivityReady rebuilds the adapter, so the newly cached data reaches
            // the list; the state field is not changed here.
            activity.runOnUiThread(() -> onActivityReady(activity));

        } else {

            if (isDetached()) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> markLoadFailed());

        }
    }

    private void markLoadFailed() {
        // For example, a state of SUCCESS followed by a failed refresh stays SUCCESS, while
        // LOADING becomes FAILED and the panel is redrawn.
        if (state == PickerState.LOADING) {
            state = PickerState.FAILED;
            updateStatusIndicator();
        }
    }

    protected void onActivityReady(Activity activity) {
        loadEvents(activity.getApplicationContext());
    }

    /**
     * Click handler for the AUTH_REQUIRED button; the clicked view is not used, and HomeActivity
     * is started.
     */
    private void openLogin(View v) {
        startActivity(new Intent(getActivity(), HomeActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.multieventpicker, container, false);

        extraButton = (Button) view.findViewById(R.id.extra_button);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        return view;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader yields an empty cursor and both loader callbacks below do nothing, so list
        // rows come only from the adapters built in loadEvents.
        return QueryCursorLoader.createEmpty(Controller.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        selectionListener = new EventPidOpener(getActivity());
    }

    /**
     * Populate the given data
     * @param data, data to fill
     */
    public abstract void populateData(Context context, MergeAdapter data);

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    }

    /**
     * handle event results
     * @param request
     */
    protected void handleEventResult(ApiRequest request) {

        Context context = Controller.getContext();

        // A null request means there is nothing to fetch, so whatever data exists is treated as
        // ready.
        if (request == null) {
            onEventReady(context);
            return;
        }

        String url = request.getUrl();
        // Offline, cached data is shown and nothing is sent; with no cache the state becomes
        // FAILED. Online, cached data is shown first, and an expired record also sends the
        // request, so both can happen in one call and stale rows stay visible while the refresh
        // runs.
        if (!ApiAuth.isOnline()) {

            // cached data
            if (CacheRecordTable.getInstance(context).exists(url)) {
                onEventReady(context);
            } else {

                // still loading for the first time when in offline mode
                state = PickerState.FAILED;
                updateStatusIndicator();

            }
        } else {

            // we have cache data, so grab it
            if (CacheRecordTable.getInstance(context).exists(url)) {
                onEventReady(context);
            }

            // are we expired
            if (CacheRecordTable.getInstance(context).isExpired(url)) {

                // subscribe to events
                subscribeToEvent(request);

            }

        }

    }

    /**
     * Get the default request of events
     * @return  ApiRequest, default API
     */
    protected ApiRequest getDefaultEvent() {
        return BannerUrls.featuredCategoryRequest(Controller.getContext().getString(R.string.cid));
    }

    /**
     * Update the status indicator
     */
    protected void updateStatusIndicator() {

        // The view fields and getString need the fragment to be added; the catch below also covers
        // the IllegalStateException that getString throws when the fragment is not attached.
        if (!isAdded()) {
            return;
        }

        try {
            // Page has no case, so that state leaves the panel as it was.
            switch (state) {
                case SUCCESS:
                    emptyLayout.setVisibility(View.GONE);
                    extraButton.setVisibility(View.INVISIBLE);
                    break;
                case LOADING:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.loading) + "...");
                    break;
                case EMPTY:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_empty_msg));
                    break;
                case FAILED:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_update_error_msg));
                    break;
                case LOC_WAIT:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_location_wait));
                    break;
                case AUTH_REQUIRED:
                    emptyLayout.setVisibility(View.VISIBLE);
                    // Only this state shows the button; its label is the login string in upper
                    // case, and a click starts HomeActivity.
                    extraButton.setVisibility(View.VISIBLE);
                    extraButton.setText(getString(R.string.login).toUpperCase());
                    extraButton.setOnClickListener((view) -> openLogin(view));
                    emptyText.setText(getString(R.string.multievent_picker_authentication_required));
                    break;
            }
        } catch (IllegalStateException e) {
            Logger.error("com.selbero.azimov.fragments.AbsMultiEventPicker_F", "updateStatusIndicator", e);
        }

    }

    /**
     * Startup order: initClickListener runs before loadEvents, so retryListener is already set
     * when populateData builds adapters; the list exists before handleEventResult runs.
     */
    @Override
    protected void isAnalyticsEnabled() {

        // init click listener
        initClickListener();

        // load events
        loadEvents(getActivity());

        // handle result
        handleEventResult(getDefaultEvent());

    }

    /**
     * Load events
     * @param activity
     */
    protected void loadEvents(Context activity) {

        // A new MergeAdapter is built on each call and replaces the previous list adapter;
        // subclasses add their sections in populateData.
        MergeAdapter result = new MergeAdapter();
        populateData(activity, result);
        setListAdapter(result);

    }

    /**
     * Event cached
     * @param context
     * @param eventJson
     */
    public abstract void onEventCached(Context context, String eventJson);

    /**
     * Subscribe to updates from an event
     * @param request
     */
    protected void subscribeToEvent(ApiRequest request) {
        if (request == null) {
            return;
        }
        // The listener is attached before send(), and it carries the same request into
        // onEventLoaded, whose URL keys the cache record.
        request.setResponseListener((EventCallback) (isSuccess, eventJson, forwarded) ->
                onEventLoaded(request, isSuccess, eventJson, forwarded)).send();
    }

    /**
     * Init click listener
     */
    protected void initClickListener() {
        retryListener = (view) -> MultiEventPickerFragment.this.onItemClick(view);
    }

    private void onItemClick(View view) {
        // Clicks before onAttach, or on views without a tag, are ignored.
        if (selectionListener != null) {
            CatalogEvent tag = (CatalogEvent) view.getTag();
            if (tag != null) {
                selectionListener.openPid(tag);
            }
        }
    }

    /**
     * Event ready
     */
    public abstract void onEventReady(Context context);

    @Override
    protected void onViewReady() {
        // Shows the current state once the view exists, for example the loading text on first
        // display.
        super.onViewReady();
        updateStatusIndicator();
    }

    /**
     * Cursor adapter for event rows. Each bound row stores a CategoryItem built from the cursor as
     * its tag, sends clicks to the shared listener, loads the thumbnail with a generic placeholder
     * and sets the title. An optional header is drawn above the first row only.
     */
    protected static class MultiEventCursorAdapter extends ResourceCursorAdapter {

        private String headerText;
        private View.OnClickListener clickListener;

        public MultiEventCursorAdapter(Context context, int flags, Cursor c, View.OnClickListener clickListener) {
            // flags sits in the superclass's layout position, so it is used as the row layout
            // resource; true turns on auto-requery.
            super(context, flags, c, true);
            this.clickListener = clickListener;
        }

        public MultiEventCursorAdapter(Context context, int flags, String headerText, Cursor c, View.OnClickListener clickListener) {
            this(context, flags, c, clickListener);
            // With the shorter constructor, headerText stays null and no row gets a header.
            this.headerText = headerText;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // catalog item
            CategoryItem item = new CategoryItem(cursor);

            // store the item
            view.setTag(item);

            // set the click handler
            view.setOnClickListener(clickListener);

            // set the image
            ImageView image = (ImageView) view.findViewById(R.id.thumbnail);
            // Rows are recycled, so visibility is set again on every bind.
            image.setVisibility(View.VISIBLE);
            ImageLoader.load(image, item.getThumbImage())
                    .placeholder(ViewUtils.getPlaceholder(context, ViewUtils.PlaceholderType.GENERIC)).show();

            // set the text
            ((TextView) view.findViewById(R.id.title)).setText(item.toString());

            // set up the header
            LinearLayout header = (LinearLayout) view.findViewById(R.id.header_layout);
            if (header != null) {

                // A recycled row may still hold a header from an earlier bind, so the container is
                // cleared first; only position 0 with non-empty header text gets a new one.
                header.removeAllViews();
                if (cursor.getPosition() == 0 && !TextUtils.isEmpty(headerText)) {

                    // header view
                    View headerView = ViewUtils.HeaderBuilder.create(context, headerText)
                            .setStartText("multievent_")
                            .build();

                    // add the header
                    header.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    header.setVisibility(View.VISIBLE);
                } else {
                    header.setVisibility(View.GONE);
                }

            }


        }


    }

}
