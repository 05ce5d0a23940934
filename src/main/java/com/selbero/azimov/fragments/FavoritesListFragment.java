package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RegistrationRowAdapter;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.navigation.SessionState;
import com.selbero.azimov.navigation.SessionStateHolder;
import com.selbero.azimov.services.SyncTracker;
import com.selbero.azimov.util.QueryCursorLoader;

/**
 * Favorites fragment
 */
public class FavoritesListFragment extends BaseListFragment {
    /**
     * opens the clicked event and remembers its position in the list
     */
    protected View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ListView listView = getListView();

            long eventSerial = EventAdapter.getEventSerial(view);

            // Only rows with a positive event serial open an event. Header and show-more rows are
            // ignored.
            if (eventSerial > 0 && listView != null) {
                selectedPosition = listView.getPositionForView(view);
                // The position is made relative to the data rows by subtracting the list header
                // views.
                selectedPosition -= listView.getHeaderViewsCount();

                new Event(eventSerial).loadAsync();
            }
        }
    };

    /**
     * when true the count is updated on the next load; cleared for a single load by refresh()
     */
    protected boolean suppressCountUpdate = true;

    @Override
    public Drawable getIconDrawable() {
        return ThemeLookup.DrawableBuilder.create(getAppContext())
                .withResId(R.drawable.btn_event_favorite_0)
                .getDrawable();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);

        // The name reads backwards: true means the count is updated, and false skips it for
        // exactly one load.
        if (suppressCountUpdate) {

            // the item position for the current date
            int current = Event.findCurrentPosition(cursor);

            // offset by the rows the list adds to the cursor rows
            int actualCount = getListView().getAdapter().getCount();

            // The offset covers rows the section adapter adds around the cursor rows. For example,
            // with 12 list rows and 10 cursor rows, a current position of 3 becomes 5.
            current += actualCount - cursorAdapter.getCount();

            // update the count
            updateCount(current);
        } else {
            // the count update is skipped only once after a refresh
            suppressCountUpdate = true;
        }
    }

    /**
     * hook for the section adapter; does nothing here
     */
    protected void attachSectionAdapter(com.commonsware.cwac.merge.MergeAdapter adapter) {

    }

    @Override
    protected void refresh() {
        // skip the count update of the next load
        suppressCountUpdate = false;

        super.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected QueryCursorLoader createLoader() {
        // the types to list
        String[] types = getArguments().getStringArray("type");
        return EventFavorites.loadFavorites(Controller.getContext(), types);
    }

    /**
     * create the adapter for the list view
     */
    @Override
    public void onFragmentReady() {
        super.onFragmentReady();

        // on prepare
        onPrepareList();

        // hand over the section adapter
        attachSectionAdapter(mergeAdapter);

        // current adapter
        cursorAdapter = RegistrationRowAdapter.createAdapter(getActivity(),
                null,
                favoriteClickListener,
                null);

        // configure the event adapter
        ((EventAdapter) cursorAdapter).enableReminders();
        ((EventAdapter) cursorAdapter).setShowTimeHeaders(true);
        ((EventAdapter) cursorAdapter).setUseAltDateFormat(false);

        // add the cursor adapter to the section adapter
        mergeAdapter.addAdapter(cursorAdapter);

        // The list stays hidden until the loader delivers its data.
        setListShown(false);

        //load data
        loadData();
    }

    @com.squareup.otto.Subscribe
    public void onCalendarChange(SessionState state) {
        refresh();
    }

    @com.squareup.otto.Subscribe
    public void onRegistrationStateChanged(SyncTracker.StateChanged change) {
        cursorAdapter.notifyDataSetChanged();
    }

    @com.squareup.otto.Subscribe
    public void onReminderChange(SessionStateHolder reminderChange) {
        refresh();
    }

    @com.squareup.otto.Subscribe
    public void onStatusChange(FavoriteChange status) {
        refresh();
    }
}
