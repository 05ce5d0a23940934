package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.PollAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.favorites.LivePoll;
import com.selbero.azimov.interfaces.OnBackPressedListener;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.SwipeRefreshListView;

import java.util.List;

import org.json.JSONArray;

/**
 * Fragment to show list of live polls
 */
public class SessionLivePollsFragment extends AbstractScreenFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, OnBackPressedListener {

    private PollAdapter adapter;

    private String sessionId;
    private SwipeRefreshListView refreshList;

    // Used on the polls details
    private Integer selectedPollId;

    /**
     * Asks the server for the session's polls; the list itself is refreshed by onPollsUpdated when
     * the sync event arrives, so this only ends the pull-to-refresh spinner.
     */
    private void syncPollsFromServer() {

        // Sync the polls
        SessionLiveApi.getInstance().syncPolls(getActivity(), getSessionId(), new FinishCallback() {

            @Override
            public void onFinish(Boolean success) {

                // The callback may arrive off the main thread, and the spinner view must only be
                // touched on the main thread.
                Util.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        // Stop the refresh
                        refreshList.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Do we have to show the results
     */
    private boolean shouldShowResults() {

        // Results show inline unless the config splits poll details into their own view, in which
        // case only a selected poll shows results.
        return !AppConfig.isPollSeparateDetails() || selectedPollId != null;
    }

    /**
     * Get the session id
     */
    private String getSessionId() {
        return sessionId;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(
        int id, Bundle args) {

        // One loader id serves both modes: a null selection loads every poll of the session,
        // otherwise only the selected poll.
        if (selectedPollId == null) {
            // Create the loader to load the polls
            return LivePoll.loaderForSession(getAppContext(), getSessionId());

        } else {

            // Return the details for a single poll
            return LivePoll.loaderForPoll(getAppContext(), selectedPollId);

        }
    }


    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {

        // The adapter must exist before loadPolls runs, because the load-finished callback swaps
        // the cursor into it.
        super.onViewCreated(view, savedInstanceState);

        // Grab the references to the views
        refreshList = (SwipeRefreshListView) view.findViewById(R.id.pull_to_refresh_list);

        // Add the empty view
        refreshList.setEmptyView(createEmptyView());

        // Sync the polls on pull to refresh
        refreshList.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                syncPollsFromServer();
            }
        });

        // Set the list adapter
        refreshList.setAdapter(null);
        // Clearing first detaches any earlier adapter before a new one is built for the current
        // results mode.
        refreshList.setAdapter(createPollAdapter());

        // Load the polls
        loadPolls();

        // Sync the polls
        syncPollsFromServer();
    }

    @Override
    protected boolean usesDefaultBackground() {
        return true;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
            // Clear the adapter
            if (adapter != null) {
                // Releases the cursor the loader is about to close, so the adapter never reads a
                // closed cursor.
                adapter.swapCursor(null);
            }
    }

    @Override
    public boolean usesBusOnResume() {
        return true;
    }

    /**
     * Uses loader id 0; restarting replaces any running query so the current selection is picked
     * up.
     */
    protected void loadPolls() {
        // Restart the loader to load the list

        getLoaderManager().restartLoader(0, null, this);
    }
    @Override
    public void onLoadFinished(
            androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Set the cursor
        adapter.swapCursor(data);
    }

    /**
     * The results flag is read once here; later changes go through setShowResults instead of
     * rebuilding the adapter.
     */
    protected RowAdapter createPollAdapter() {

        boolean showResults = shouldShowResults();

        // Create the adapter
        adapter = new PollAdapter(getActivity(), showResults,

                new PollAdapter.PollSubmitListener() {

                    // Each submit stores the answers locally with the final flag false, then syncs
                    // so the server copy and the list catch up.
                    @Override
                    public void onSubmit(
                            int pollId, List<Integer> answerIds) {

                        // Save the answers
                        LivePoll.saveAnswers(
                            getAppContext(),
                            getSessionId(),
                            pollId, new JSONArray(answerIds),
                            false
                        );

                        // Sync the polls
                        syncPollsFromServer();

                        // Track action
                        postEvent(new AnalyticsEvent(getNavigation(), "Submit", "SessionLivePolls"));
                    }
                });

        // Rows are only clickable when results are hidden, which is the separate-details mode with
        // nothing selected.
        if (!showResults) {

            // Add the click listener
            adapter.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Update the poll ID
                    selectedPollId = (Integer) view.getTag();

                    // The chosen poll's row then shows its results; the back handler turns this
                    // off again.
                    adapter.setShowResults(true);

                    // Load the update
                    loadPolls();
                }
            });
        }

        // Return the adapter
        return adapter;
    }

    protected View createEmptyView() {

        String title = getString(R.string.list_polls_empty);
        String subtitle = getString(R.string.list_polls_empty_sub);

        // Inflate the view
        View emptyView = View.inflate(getAppContext(), R.layout.empty_message, null);

        // Grab the reference to the views
        ImageView emptyPicture = (ImageView) emptyView.findViewById(R.id.empty_picture);
        emptyPicture.setImageResource(R.drawable.placeholder_polls);

        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title);
        emptyTitle.setText(title);

        // setup sub text is not empty
        TextView emptySubtitle = (TextView) emptyView.findViewById(R.id.empty_subtitle);
        // An empty subtitle string hides the view so the title is not followed by a blank gap.
        if (!TextUtils.isEmpty(subtitle)) {

            emptySubtitle.setText(subtitle);

        } else {

            // Remove the text view
            emptySubtitle.setVisibility(View.GONE);
        }

        // Return the view
        return emptyView;
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Save the session ID
        sessionId = getArguments().getString("details_session_id");
    }

    protected int getLayoutId() {

        return com.selbero.azimov.R.layout.session_live_polls;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            // Set the selected poll
            if (savedInstanceState.containsKey("ARG_POLL_ID")) {
                // Only restored when the key exists; a saved null keeps the list mode, since a
                // null Serializable is stored under the key.
                selectedPollId = (Integer) savedInstanceState.getSerializable("ARG_POLL_ID");
            }
        }

        if (getNavigation() != null) {

            // Track open
            postEvent(new AnalyticsEvent(getNavigation(), "Open", "SessionLivePolls"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save the selected poll
        outState.putSerializable("ARG_POLL_ID", selectedPollId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Back press handling: with a poll selected, back returns to the full list and is consumed;
     * otherwise it falls through.
     */
    @Override
    public boolean hasActiveListeners() {

        // Nothing selected?
        if (selectedPollId == null) {

            // Nothing to handle
            return false;
        }

        // Clear the selected poll
        selectedPollId = null;
        // Must run before loadPolls so rows render without results when the list reloads.
        adapter.setShowResults(false);

        // Load the list again
        loadPolls();

        // Handled
        return true;
    }

    /**
     * Called by the SessionLiveApi - when polls are updated
     */
    @com.squareup.otto.Subscribe
    public void onPollsUpdated(SessionLiveApi.PollsSyncedEvent event) {

        // Right ID?
        if (getSessionId().equals(event.sessionSerial)) {

            // Refresh the list
            loadPolls();
        }
    }
}
