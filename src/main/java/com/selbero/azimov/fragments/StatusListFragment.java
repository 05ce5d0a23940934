/*
 * Lists attendees from the favorites data through AttendeeListAdapter. When the fragment has
 * arguments, the query is filtered by their "type" array. setupList attaches the adapter and loads
 * only when the attendee database is present, and otherwise hides the content and sets an empty
 * state. Clicking a row refreshes that attendee through ActionDispatcher. Any favorite change
 * event triggers a refresh.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.pritelor.config.LocalizedStrings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.AttendeeListAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.QueryCursorLoader;

public class StatusListFragment extends BaseListFragment {

    @Override
    protected QueryCursorLoader createLoader() {

        String columns = AttendeeFavorites.columnNames();

        // get the types that we want to filter by
        Bundle args = getArguments();
        // Any arguments bundle takes the filtered query, even when it has no "type" key and types
        // is null.
        if (args != null) {
            String[] types = args.getStringArray("type");

            return EventAttendee.queryAttendeesBySerialsAndTypes(getActivity(), columns, types);

        }

        // no filter, pick up everything
        return EventAttendee.queryAttendeesBySerials(getActivity(), columns);
    }


    @Override
    public void setupList() {
        super.setupList();
        onPrepareList();

        final AttendeeApi favoritesApi = AttendeeApi.getInstance();

        // Without the database, no adapter is attached and nothing is loaded.
        if (favoritesApi.isDbPresent()) {

            cursorAdapter = new AttendeeListAdapter(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tag must hold the attendee serial as a Long. Serials of 0 or less
                    // are ignored.
                    long serial = (Long) v.getTag();

                    if (serial > 0) {
                        // remember the clicked position
                        selectedPosition = getListView().getPositionForView(v);
                        // remove any header count
                        selectedPosition = selectedPosition - getListView().getHeaderViewsCount();

                        ActionDispatcher.refreshEntity(new EventAttendee(serial));
                    }
                }
            });

            // set the list adapter
            mergeAdapter.addAdapter(cursorAdapter);

            setContentVisible(true);

            loadData();

        } else {
            setContentVisible(false);
            getEmptyView().setState(2);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocalizedStrings.getStatusTitle();
    }

    /**
     * Refreshes on every FavoriteChange, without checking which type changed.
     */
    @Subscribe
    public void onStatusChange(FavoriteChange event) {
        // refresh
        refresh();
    }
}
