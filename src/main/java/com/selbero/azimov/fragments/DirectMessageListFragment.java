package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.LocalizedStrings;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.DirectMessageInboxAdapter;
import com.selbero.azimov.adapter.EmptyMessageAdapter;
import com.selbero.azimov.favorites.DirectMessageStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.ApiAuth;

/**
 * Attendee direct message listing
 */
public class DirectMessageListFragment extends BaseCursorListFragment {

    // the cursor adapter for this list
    private DirectMessageInboxAdapter cursorAdapter;

    // empty state helper
    private EmptyMessageAdapter emptyStateHelper;

    /**
     * Update the empty state
     *
     * @param cursor the cursor to check
     */
    private void updateEmptyState(Cursor cursor) {
        // should we be showing the empty state?
        if (cursor == null || cursor.getCount() <= 0) {
            // it is empty
            if (emptyStateHelper != null) {
                // Null helper means setupAdapter has not run yet; the state is then left as is.
                emptyStateHelper.showEmptyState();
            }
        } else {
            // it is not empty
            if (emptyStateHelper != null) {
                emptyStateHelper.hideEmptyState();
            }
        }
    }

    /**
     * Init or restart the loader
     */
    private void initLoader() {
        // Restarting rather than initializing discards the previous query, so every call re-runs
        // the conversations query.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected boolean onForeground() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // init the loader
        initLoader();

        // now do a sync directly if we're online
        if (ApiAuth.isOnline()) {
            // Offline, only the local store is shown; the sync result arrives later through bus
            // events that restart the loader.
            AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        return DirectMessageStore.loadConversations(getAppContext());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Releases the old cursor from the adapter so it is not read after the loader closes it.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Assumes setupAdapter ran first; cursorAdapter is not null-checked here, unlike
        // onLoaderReset.
        cursorAdapter.swapCursor(cursor);

        // update the empty state
        updateEmptyState(cursor);

        // show the list again
        setListShown(true);
    }


    @Override
    protected void isAnalyticsEnabled() {
        // The return value is ignored; only the call's side effect is used.
        AttendeeApi.getInstance().hasDb();

        // combine the list and the empty state into one adapter
        MergeAdapter data = new MergeAdapter();

        // now add our cursor
        cursorAdapter = new DirectMessageInboxAdapter(this);
        // The cursor rows come first, so the empty-state row appears after them in the combined
        // list.
        data.addAdapter(cursorAdapter);

        // the empty state
        emptyStateHelper = new EmptyMessageAdapter(LocalizedStrings.getAttendeeDirectMessageEmpty());
        // Starts hidden so the empty message does not flash before the first load finishes.
        emptyStateHelper.hideEmptyState();
        data.addAdapter(emptyStateHelper);

        // initialize with our combined adapter
        setListAdapter(data);

        // hide the list until loaded
        setListShown(false);
    }

    /**
     * A new thread was read
     *
     * @param event the message read event
     */
    @Subscribe
    public void onDirectMessageThreadRead(AttendeeMessagingApi.MessageReadEvent event) {
        // Reloads so unread markers in the inbox reflect the thread just read.
        initLoader();
    }

    /**
     * New attendee direct messages received
     *
     * @param event the update event
     */
    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.DirectMessagesReceivedEvent event) {
        initLoader();
    }
}
