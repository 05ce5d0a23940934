/*
 * Splits a category into two sections, upcoming events then previous events, each with its own
 * adapter. Both queries use the inherited category id and sort column. populateData adds both
 * sections with empty cursors. onEventReady fills them and marks the picker EMPTY only when
 * neither has rows. onDestroyView closes both cursors; the inherited eventsAdapter stays null
 * here, so the parent's close step is skipped.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.R;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.multievent.EventCursorAdapter;
import com.selbero.azimov.util.CursorUtils;

/**
 * Shows the upcoming and the previous events of a category.
 */
public class UpcomingPreviousEventsFragment extends CategoryEventsFragment {

    protected EventCursorAdapter previousEventsAdapter;

    protected EventCursorAdapter upcomingEventsAdapter;

    @Override
    public void populateData(Context context, com.commonsware.cwac.merge.MergeAdapter eventData) {
        upcomingEventsAdapter = new EventCursorAdapter(context, R.layout.row_2lines, getString(
                R.string.multievent_picker_upcoming_events), null, retryListener);

        previousEventsAdapter = new EventCursorAdapter(context, R.layout.row_2lines, getString(
                R.string.multievent_picker_previous_events), null, retryListener);

        eventData.addAdapter(upcomingEventsAdapter);
        eventData.addAdapter(previousEventsAdapter);
    }

    @Override
    public void onEventReady(Context context) {
        if (isDetached()) {
            return;
        }
        Cursor newCursor = CachePidTable.getInstance(context).getActiveEventsByCategory(categoryId, sortColumn);

        // changeCursor closes the cursor from the previous refresh.
        upcomingEventsAdapter.changeCursor(newCursor);

        Cursor pastCursor = CachePidTable.getInstance(context).getPastEventsByCategory(categoryId, sortColumn);
        previousEventsAdapter.changeCursor(pastCursor);

        // Counts are taken from the adapters after the swap; zero rows in both sections gives
        // EMPTY.
        if (upcomingEventsAdapter.getCount() <= 0 && previousEventsAdapter.getCount() <= 0) {
            state = MultiEventPickerFragment.PickerState.EMPTY;
        } else {
            state = MultiEventPickerFragment.PickerState.SUCCESS;
        }

        updateStatusIndicator();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (upcomingEventsAdapter != null) {
            CursorUtils.closeCursor(upcomingEventsAdapter.getCursor());
        }
        if (previousEventsAdapter != null) {
            CursorUtils.closeCursor(previousEventsAdapter.getCursor());
        }
    }

}
