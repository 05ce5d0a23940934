/*
 * Shows the feedback events for one tab, pending or completed, chosen by a serialized FeedbackTab
 * argument and defaulting to pending. The event ids come from FeedbackAnswerStore and are queried
 * through a single loader with id 0. That loader is restarted on every resume and whenever a
 * FeedbackConfig event arrives, so the id list is read again each time. onFragmentReady only
 * builds the event adapter and hides the list; loading starts from onResume and the event handler.
 * The empty title depends on the tab, while the subtitle and icon are null.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.favorites.FeedbackAnswerStore;

import java.util.List;

/**
 * The fragment used to display the list of pending or completed feedbacks
 */
public class FeedbackListFragment extends CursorListFragment {

    /**
     * The only loader id; onCreateLoader returns null for any other id.
     */
    private static final int FEEDBACK_LOADER_ID = 0;

    @Override
    protected void onFragmentReady() {
        super.onFragmentReady();

        // Current adapter
        cursorAdapter = createAdapter();
        ((EventAdapter) cursorAdapter).setShowFavorites(AppConfig.isShowPendingFeedbackFavoriteIcon());

        //Add the adapter to the section adapter
        mergeAdapter.addAdapter(cursorAdapter);

        ((EventAdapter) cursorAdapter).setShowTimeHeaders(true);

        //Hide the list
        setListShown(false);
    }

    @Override
    public String getEmptyTitle() {
        // Completed tab gets the completed-empty text, every other tab the pending-empty text.
        return getString(
                (getFeedbackTab() == FeedbackPagerFragment.FeedbackTab.COMPLETED) ?
                        R.string.feedbacks_completed_empty :
                        R.string.feedbacks_pending_empty
        );
    }

    @Override
    public String getEmptySubtitle() {
        return null;
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on each resume makes answers given elsewhere show up when the screen returns.
        restartLoader();
    }

    private FeedbackPagerFragment.FeedbackTab feedbackTab;

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case FEEDBACK_LOADER_ID:
                return createFeedbackLoader();
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @com.squareup.otto.Subscribe
    public void onRequiredFeedbackChanged(FeedbackAnswerStore.FeedbackConfig requiredFeedbackChanged) {
        // The loader captures the id list when created, so a restart is needed to pick up the new
        // required feedback.
        restartLoader();
    }

    protected void restartLoader() {
        getLoaderManager().restartLoader(FEEDBACK_LOADER_ID, null, this);
    }

    protected androidx.loader.content.Loader<Cursor> createFeedbackLoader() {
        // True only for the COMPLETED tab; PENDING and the default both query pending ids.
        boolean showCompleted = (getFeedbackTab() == FeedbackPagerFragment.FeedbackTab.COMPLETED);

        // The ids are read once here, so later changes in the store appear only after
        // restartLoader.
        List<Long> events = FeedbackAnswerStore.getEventIds(showCompleted);
        return Event.listBySerials(getAppContext(), events);

    }

    protected FeedbackPagerFragment.FeedbackTab getFeedbackTab() {
        // The tab is resolved on first call and cached; a null bundle or missing key yields
        // PENDING.
        if (feedbackTab == null) {
            Bundle bundle = getArguments();
            feedbackTab = (bundle != null && bundle.containsKey("FeedbackViewPager_Fragment.KEY_TAB_TYPE")) ?
                    (FeedbackPagerFragment.FeedbackTab) bundle.getSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE") :
                    FeedbackPagerFragment.FeedbackTab.PENDING;
        }
        return feedbackTab;
    }

    /**
     * creates the event adapter
     */
    protected EventAdapter createAdapter() {
        return EventAdapter.create(getActivity(),
                null,
                openListener,
                null);
    }

    /**
     * used to open the event profile
     */
    protected View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long eventSerial = EventAdapter.getEventSerial(view);

            // Only positive serials open an event; the load runs asynchronously.
            if (eventSerial > 0) {
                Event event = new Event(eventSerial);
                event.loadAsync();
            }
        }
    };

    @Override
    public CharSequence getTitle() {
        return LocalizedStrings.getFeedbackListTitle();
    }
}
