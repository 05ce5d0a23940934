/*
 * Lists the events tied to an item, and the item's type picks both the adapter and the loader: a
 * venue's events, an event's own detail, or an event type's events. createView builds a
 * ShowAllLayout that draws rows through the adapter and starts the loader only when an adapter
 * exists. Each load counts ended and upcoming rows, decides whether venue names show, swaps the
 * cursor in and repopulates the layout. Visibility follows the adapter's row count, and sync state
 * changes on the bus rebuild the list. Bus registration is posted to the main thread from
 * onRestoreState and ends in onSectionDestroy.
 */
package com.selbero.azimov.sections;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.PastEventCursorAdapter;
import com.selbero.azimov.adapter.VenueListAdapter;
import com.selbero.azimov.adapter.VenueRowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.QuickPlayHelper;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.ShowAllLayout;

import java.util.Date;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import com.squareup.otto.Subscribe;

public class ScheduleSection extends DetailsSection
        implements LifecycleListener {

    private EventAdapter scheduleAdapter;

    /**
     * For an event, or for an index when the config allows falling through to the venue, the
     * tapped row's tag is read as a venue serial; any other type asks for the speakers of the
     * tapped event. Example: a Long tag of 42 gives serial 42, while 0, a negative value or a tag
     * of another type gives -1. An unavailable venue shows a message instead of opening.
     */
    protected View.OnClickListener itemClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    if (isSectionType(EntityType.EVENT) || (
                            isSectionType(EntityType.INDEX)
                                    && AppConfig
                                    .isIndexScheduleSectionFallthroughToVenue())) {
                        // grab the id and fetch the venue associated with the event
                        Object tag = v.getTag();
                        long serial = -1;
                        if (tag instanceof Long) {
                            long value = (Long) tag;
                            serial = value > 0 ? value : -1;
                        } else if (tag instanceof Integer) {
                            int value = (Integer) tag;
                            serial = value > 0 ? value : -1;
                        }

                        Venue venue = new Venue(serial);
                        if (venue.isAvailable()) {
                            ActionDispatcher.refreshEntity(venue);
                        } else {
                            MessageFactory.forView(v)
                                    .setMessageRes(
                                            R.string.event_detail_time_place_alert_venue_unavailable)
                                    .show();
                        }
                    } else {
                        QuickPlayHelper
                                .requestSpeakers(EventAdapter.getEventSerial(v));
                    }
                }
            };

    // the main count of the schedule items
    private int eventCount = 0;
    /**
     * The number of ended events folded behind "show all", recomputed by countItems on each load.
     */
    private int hiddenCount = 0;

    public ScheduleSection(Cursor cursor, DetailsCallbacks callbacks,
            DataObject dataObject) {
        super(cursor, callbacks, dataObject);
    }

    /**
     * Hides the row unless it is VISIBLE, then rebuilds its rows and notifies listeners; it does
     * nothing before createView.
     */
    private void refreshVisibility() {
        // only when the view has been created
        if (this.view != null) {
            this.view.setVisibility(
                    getVisibility() != DetailsRow.VisibilityState.VISIBLE
                            ? View.GONE : View.VISIBLE);
            populateList((ShowAllLayout) this.view);
            notifyChanged();
        }
    }

    /**
     * Expects the cursor before its first row. A row whose stop time is empty is judged by its
     * start time; a date before now counts as ended, and a null date counts as upcoming.
     */
    private void countItems(Cursor cursor) {
        // get the count of the schedule
        eventCount = cursor.getCount();

        // count how many upcoming events are available by
        // checking the stop time
        int endedEventCount = 0;
        int upcomingEventCount = 0;
        long nextVenueId = 0;
        boolean multipleVenues = false;
        while (cursor.moveToNext()) {
            String timeStop = cursor
                    .getString(Event.columns().indexOf("event.time_stop"));
            if (TextUtils.isEmpty(timeStop)) {
                timeStop = cursor
                        .getString(Event.columns().indexOf("event.time_start"));
            }
            Date d = DateUtil.DateWrapper.ofDatabaseString(timeStop).getDate();
            if (d != null && d.before(DateUtil.now())) {
                endedEventCount++;
            } else {
                upcomingEventCount++;
            }

            // a single event always shows its venue name
            if (cursor.getCount() == 1) {
                // A single row sets multipleVenues, so its venue name is shown.
                multipleVenues = true;
                continue;
            }

            if (multipleVenues) {
                continue;
            }

            // if all the items are of a single venue, hide the venue name
            long nextId = cursor.getLong(Event.columns().indexOf("venue.serial"));
            // Zero means no reference yet, so the first non-zero venue serial becomes the
            // reference; a later, different serial sets multipleVenues, and the remaining rows
            // skip the comparison.
            if (nextVenueId == 0) {
                nextVenueId = nextId;
            } else if (nextVenueId != nextId) {
                multipleVenues = true;
            }
        }

        // set if we want to show the venue name or not
        if (scheduleAdapter instanceof VenueRowAdapter) {
            ((VenueRowAdapter) scheduleAdapter).setShowVenue(multipleVenues);
        }

        // Example with threshold 5: six upcoming and three ended hide all three ended rows; two
        // upcoming and six ended hide 6 - 5 + 2 = 3, leaving five visible; one upcoming and two
        // ended give max(0, -2) = 0.
        hiddenCount = 0;
        if (endedEventCount > 0) {
            // get the default number of items to show before displaying more
            ShowAllLayout allLayout = (ShowAllLayout) view;
            int threshold = allLayout.getThreshold();

            if (upcomingEventCount >= threshold) {
                hiddenCount = endedEventCount;
            } else {
                hiddenCount = Math.max(0,
                        endedEventCount - threshold + upcomingEventCount);
            }
        }

    }

    /**
     * Does nothing without an adapter. Earlier rows are removed first so they are not duplicated,
     * then the layout is filled using the hidden and total counts.
     */
    private void populateList(ShowAllLayout layout) {

        if (scheduleAdapter == null) {
            return;
        }

        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }

        layout.populate(hiddenCount, eventCount);
    }

    /**
     * Chooses the adapter by section type. Without an activity the adapter stays null, so
     * createView starts no loader and the row stays hidden.
     */
    private void createAdapter() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (isSectionType(EntityType.VENUE)) {
                // the venue's sessions, each with its name and time (VenueRowAdapter is the time
                // and place row of a session's own detail)
                scheduleAdapter = new PastEventCursorAdapter(activity,
                        itemClickListener);
            } else if (isSectionType(EntityType.EVENT)) {
                // get a product specific adapter
                scheduleAdapter = ProductBase.getInstance()
                        .createClickAdapter(activity, itemClickListener);
            } else if (isSectionType(EntityType.INDEX)) {
                // a schedule section can also be shown for an event type
                scheduleAdapter = ProductBase.getInstance()
                        .createListAdapter(activity, item, itemClickListener);
            } else {
                scheduleAdapter = ProductBase.getInstance()
                        .createButtonAdapter(activity, itemClickListener);
            }
        }
    }

    @Override
    public void onSectionDestroy() {
        BusProvider.unregister(this);
    }

    @Override
    public View createView(ViewGroup parent) {
        ShowAllLayout layout = new ShowAllLayout(parent.getContext());
        layout.setViewCreator(new ViewCreator() {
            @Override
            public View createDivider() {
                // A full-width divider one pixel tall, with a 10-unit bottom margin added while
                // venue names are shown.
                Context context = Controller.getContext();

                View divider = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

                // extra spacing when the venue names are shown
                if (scheduleAdapter instanceof VenueRowAdapter
                        && ((VenueRowAdapter) scheduleAdapter).isShowVenue()) {
                    params.bottomMargin = Util.toDimensionPx(10);
                }

                divider.setLayoutParams(params);
                divider.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.details_divider_line));
                return divider;
            }

            @Override
            public View createView(int position, ViewGroup parent) {
                // Rows are created fresh with no convertView, so the adapter inflates each one.
                return scheduleAdapter.getView(position, null, parent);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(params);
        layout.setId(R.id.layout_schedule);
        layout.setOrientation(LinearLayout.VERTICAL);

        // create the adapter
        createAdapter();
        if (scheduleAdapter != null) {
            initLoader();
        }
        return layout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        QueryCursorLoader loader = null;
        // Any other section type returns a null loader.
        switch (sectionType) {
            case EVENT:
                loader = ((Event) item).queryDetail(getContext());
                break;
            case INDEX:
                loader = ((EventType) item).queryEvents(getContext());
                break;
            case VENUE:
                loader = ((Venue) item).getEventsLoader(getContext());
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public DetailsRow.VisibilityState getVisibility() {
        // Hidden without an adapter or while it has no rows.
        if (scheduleAdapter == null || scheduleAdapter.getCount() <= 0) {
            return DetailsRow.VisibilityState.HIDDEN;
        }

        return DetailsRow.VisibilityState.VISIBLE;
    }

    @Override
    public void onCreate(Bundle state) {
        // nothing to do
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        // Registration is posted to the main thread rather than done inline.
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.register(ScheduleSection.this);
            }
        });
    }

    @Override
    public void onSaveState(Bundle state) {
        // nothing to do
    }

    @Override
    public void onShow() {
        // nothing to do
    }

    @Override
    public void onHide() {
        // nothing to do
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (scheduleAdapter != null) {
            // Drops the cursor so the adapter no longer holds the one the loader is releasing.
            scheduleAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // A closed cursor is not counted; countItems needs the cursor before its first row, so a
        // cursor already walked is moved back to its start.
        if (data != null && data.isClosed()) {
            return;
        }
        if (data != null) {
            data.moveToPosition(-1);
            countItems(data);
        }
        // A null cursor skips counting, so the previous counts are kept while the adapter empties
        // and the row refreshes.
        scheduleAdapter.swapCursor(data);
        refreshVisibility();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRefresh() {
        // nothing to do
    }

    @Override
    public boolean canCollapse() {
        return false;
    }

    @Subscribe
    public void onRegistrationStateChanged(SyncTracker.StateChanged event) {
        // Sync state changes rebuild the visibility and the rows from the current adapter.
        refreshVisibility();
    }

}
