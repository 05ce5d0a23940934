/*
 * Runs a search list: each changed query restarts a cursor loader with the text and, for long
 * enough queries, schedules a delayed analytics event. onQueryChanged ignores a repeat of the last
 * query. performSearch chooses between null text and the real query, packs it in the loader
 * arguments and passes them to restartLoader. onCreateLoader reads the text back and defers to
 * createLoader. A single Timer is shared: it is replaced on each query and cancelled when the view
 * is destroyed.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.util.QueryCursorLoader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base list fragment
 */
public abstract class BaseSearchListFragment extends BaseCursorListFragment {

    /**
     * Search query event
     */
    public static class SearchQuery {

        /**
         * The text must not be null; onQueryChanged calls equals on it.
         */
        public String text;

        public SearchQuery(
            String text) {

            this.text = text;
        }
    }

    /**
     * Null at first, so the first query, even an empty one, always triggers a search.
     */
    private String currentQuery = null;
    /**
     * At most one live Timer; each search cancels the previous one, which also ends its thread.
     */
    private Timer searchTimer;

    /**
     * Create the loader for the query
     */
    protected abstract QueryCursorLoader createLoader(int ctl, String query);

    /**
     * Setup the adapter
     */
    protected abstract void setupAdapter(
        com.commonsware.cwac.merge.MergeAdapter data);

    /**
     * Restart loader
     */
    protected abstract void restartLoader(
        Bundle data);

    /**
     * Min query length
     */
    protected abstract int getMinQueryLength();

    /**
     * Take action when query changes
     */
    protected void onQueryChanged(
        SearchQuery searchQuery) {

        String newQuery = searchQuery.text;

        // Has query changed from the last search?
        if (!newQuery.equals(currentQuery)) {

            currentQuery = newQuery;

            // Perform the search
            performSearch(currentQuery);
        }
    }

    /**
     * Create the adapter item parser
     */
    @Override
    protected void isAnalyticsEnabled() {

        // Create the adapter
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        // Setup the adapter
        setupAdapter(adapter);

        // Set the adapter
        getListView().setAdapter(adapter);
        // The adapter set above is the one the subclass filled through setupAdapter, and it goes
        // straight onto the ListView rather than through setListAdapter.
        getListView().setFastScrollEnabled(false);

        setEmptyText(getString(R.string.no_result_found));

        // Shows the list container at once, so the no-results text is displayed until rows arrive.
        setListShown(true);
    }

    /**
     * Build the results header text
     */
    protected String formatResultsHeader(int count, String scope) {

        // Example: count 3 and scope Venues give the plural text for 3, then the search_in string,
        // then Venues, all upper-cased in the default locale.
        return (getResources().getQuantityString(R.plurals.x_results, count, Integer.valueOf(count)) + getString(R.string.search_in) + scope).toUpperCase();
    }

    /**
     * Update the search results
     */
    public void performSearch(String query) {

        // The query keeps its surrounding spaces; only the length test trims it.
        String text = query;

        // Queries shorter than the minimum after trimming load with null text and send no
        // analytics.
        if (text.trim().length() < getMinQueryLength()) {

            // Handle the empty query
            text = null;

        } else {

            // Each new query cancels the pending timer, so the event fires only once typing has
            // paused for 2000 ms.
            if (searchTimer != null) {

                searchTimer.cancel();
                searchTimer.purge();
            }

            // A new Timer is needed each time because a cancelled Timer cannot schedule again.
            searchTimer = new Timer();

            // Captured as final for the task, which runs on the Timer's own thread, not the main
            // thread.
            final String pendingQuery = text;

            TimerTask task = new TimerTask() {

                @Override
                public void run() {

                    postEvent(new AnalyticsEvent("Search", "Search", pendingQuery));
                }
            };

            // 2000 ms delay; a newer query before then replaces this task.
            searchTimer.schedule(task, 2000L);
        }

        // Load the loader with args
        Bundle args = new Bundle();

        // The key must match the one read in the loader factory below.
        args.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", text);

        // Restart the loader
        restartLoader(args);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(
            int ctl, Bundle args) {

        // Grab the filter text
        String filterText = args.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT");

        // For queries below the minimum length, createLoader receives null.
        return createLoader(ctl, filterText);
    }

    /**
     * Results are handled elsewhere; this override deliberately binds nothing.
     */
    @Override
    public void onLoadFinished(
            androidx.loader.content.Loader<Cursor> loader, Cursor data) {

        // Do nothing here
    }

    @Override
    public void onDestroyView() {

        // Cancel the analytics timer
        if (searchTimer != null) {

            // Stops a pending analytics event from firing after the view is torn down.
            searchTimer.cancel();
            searchTimer.purge();
        }

        super.onDestroyView();
    }
}
