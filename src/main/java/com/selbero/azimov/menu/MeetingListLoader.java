package com.selbero.azimov.menu;

import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.favorite.MeetingListListener;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Meta loader for cursor
 */
public class MeetingListLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    // Different meetings from the provided list
    private List<Meeting> meetings = new ArrayList<Meeting>();

    // Local listener
    private MeetingListListener listener;

    /**
     * Get the user data database
     *
     * @return the database
     */
    private SQLiteDatabase getDatabase() {
        // A fresh handle from the user data database on each call.
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * Loads every meeting row; id and args are ignored.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Make the SQL query
        SqlQuery sql = new SqlQuery();

        // Query for populating the list of attendees/meetings
        sql.append("Select " + CursorUtils.buildColumns(EnumSet.allOf(Meeting.MeetingColumn.class)) +
                " from " + Meeting.tableName);

        // Query
        return new QueryCursorLoader(Controller.getContext(), sql, getDatabase());
    }

    /**
     * Get all of the meetings
     *
     * @return the meetings
     */
    public Iterator<Meeting> getMeetings() {
        // Reflects the last finished load only; it is empty before one arrives.
        return meetings.iterator();
    }

    /**
     * Start the loader
     */
    public void startLoading(LoaderManager support) {
        // Loader id 13 identifies this loader within the given manager; an existing loader with
        // that id is restarted.
        support.restartLoader(13, null, this);
    }

    /**
     * Nothing held needs releasing when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * A null, closed or already exhausted non-empty cursor keeps the previous list and does not notify.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Check
        if (data != null && !data.isClosed() && (data.getCount() == 0 || !data.isAfterLast())) {

            // Clear the meetings
            meetings.clear();

            // Assumes the cursor starts before the first row, so moveToNext visits every row.
            while (data.moveToNext()) {

                // Add the meeting
                meetings.add(new Meeting(data));
            }

            // Check the listener
            if (listener != null) {

                // Invoke
                listener.onMeetingListUpdate();
            }
        }
    }

    /**
     * Sent the listener for meeting listing/adding/removing
     */
    public void setListener(MeetingListListener meetingListListener) {
        // A single listener; setting another one replaces it.
        listener = meetingListListener;
    }

    /**
     * Delete everything but the given array
     *
     * @param meetingSerialIds th serial ids for the given loader
     */
    public void deleteExcept(String meetingSerialIds) {
        // Get the db
        SQLiteDatabase db = getDatabase();

        // A missing list matches nothing, so nothing is removed
        if (meetingSerialIds == null) {
            // A null list removes nothing, while an empty list gives "NOT IN ()", which deletes
            // every row.
            return;
        }

        // Split the id list into bound arguments
        String trimmed = meetingSerialIds.trim();
        // The ids are split on commas only, so an id containing a comma cannot be passed.
        String[] ids = trimmed.isEmpty() ? new String[0] : trimmed.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Each id is bound as a parameter, so quoting in the input only matters through
            // unquoteId.
            ids[i] = unquoteId(ids[i]);
            placeholders.append(i == 0 ? "?" : ",?");
        }

        // Delete the other meetings
        db.delete(Meeting.tableName, "_id NOT IN (" + placeholders + ")", ids);
    }

    /**
     * Trim an id from the list and remove surrounding single quotes
     *
     * @param id the raw id
     * @return the id value
     */
    private static String unquoteId(String id) {
        // For example, " 'a''b' " becomes a'b: the space is trimmed, the outer quotes dropped and
        // the doubled quote collapsed.
        String value = id.trim();
        // One lone quote is shorter than two characters and is kept as is.
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            value = value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }
}
