/*
 * Loads the meetings table of the user data database through a QueryCursorLoader and shows each
 * row as a two-line list item. onFragmentReady builds the adapter, adds it to the merged adapter
 * and starts loading, and the loader callbacks then swap cursors into that same adapter.
 */
package com.selbero.azimov.fragments;

import android.widget.SimpleCursorAdapter;

import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.QueryCursorLoader;

/**
 * The favorites tab of the user's own meetings (style "meeting"): the meetings of the user data
 * database in start-time order, each with its time and location; a tap opens the meeting.
 */
public class AgendaListFragment extends BaseListFragment {

    @Override
    protected QueryCursorLoader createLoader() {
        // The _id column is needed because CursorAdapter requires a column of that name, and its
        // value becomes the id passed to the click listener.
        String[] projection = new String[]{
                Meeting.MeetingColumn._id.name(),
                Meeting.MeetingColumn.name.name(),
                Meeting.MeetingColumn.start_time.name(),
                Meeting.MeetingColumn.location.name()
        };
        // No selection, so every meeting is listed, ordered by start time and then by name when
        // times are equal.
        return new QueryCursorLoader(getAppContext(), Meeting.getUserDataDatabase(), Meeting.tableName, projection,
                null, null, Meeting.MeetingColumn.start_time.name() + ", " + Meeting.MeetingColumn.name.name());
    }

    @Override
    public void onFragmentReady() {
        super.onFragmentReady();

        // Created with a null cursor and no flags, so rows appear only once onLoadFinished swaps a
        // cursor in; only name and location are bound.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{Meeting.MeetingColumn.name.name(), Meeting.MeetingColumn.location.name()},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        mergeAdapter.addAdapter(adapter);
        meetings = adapter;

        getListView().setOnItemClickListener((parent, view, position, id) -> {
            // Only a positive row id opens a meeting; an item with an id of 0 or less is ignored.
            if (id > 0) {
                ActionDispatcher.post(new Meeting(id));
            }
        });

        // The list stays hidden until the loader delivers its data.
        setListShown(false);
        loadData();
    }

    private SimpleCursorAdapter meetings;

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<android.database.Cursor> loader, android.database.Cursor cursor) {
        meetings.swapCursor(cursor);
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<android.database.Cursor> loader) {
        // Removes the cursor from the adapter, so it no longer reads the cursor the loader is
        // releasing.
        meetings.swapCursor(null);
    }
}
