/*
 * Lists the events of one category in a single section and refills it from the event cache.
 * initClickListener reads the category id and sort column from the fragment arguments;
 * populateData uses categoryId for the section title, so the arguments must be read before it
 * runs. onEventReady queries the events, swaps them into the adapter and sets the picker state.
 * onDestroyView closes the cursor the adapter holds last.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.selbero.azimov.R;
import com.selbero.azimov.cache.db.CachePidCategoryTable;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.cache.db.CachePidTable.SortOrder;
import com.selbero.azimov.multievent.EventCursorAdapter;
import com.selbero.azimov.util.CursorUtils;

/**
 * Shows the events of a single category.
 */
public class CategoryEventsFragment extends MultiEventPickerFragment {

	//Will contain category for which events should be shown on this page
	protected int categoryId = -1;

	//Sort column for this category
	protected String sortColumn = "";

	protected EventCursorAdapter eventsAdapter;

	@Override
	public void populateData(Context context, com.commonsware.cwac.merge.MergeAdapter eventData) {
		String title = CachePidCategoryTable.getInstance(context).getCategoryTitle(categoryId);
		// Starts with a null cursor, so the section has no rows until onEventReady swaps one in.
		eventsAdapter = new EventCursorAdapter(context, R.layout.row_2lines, title, null, retryListener);

		eventData.addAdapter(eventsAdapter);
	}

	@Override
	public void onEventCached(Context context, String crc) {

	}

	@Override
	protected void initClickListener() {
		super.initClickListener();
		Bundle arguments = getArguments();
		// The arguments Bundle is read without a null check, so it must be set before this runs.
		if (arguments.containsKey("EXTRA_CATEGORY")) {
			categoryId = arguments.getInt("EXTRA_CATEGORY");
		}
		if (arguments.containsKey("EXTRA_SORT")) {
			SortOrder sortOrder = (SortOrder) arguments.getSerializable("EXTRA_SORT");
			sortColumn = sortOrder.getColomnName();
		}
	}

	@Override
	public void onEventReady(Context context) {
		if (isDetached()) {
			return;
		}
		Cursor newCursor = CachePidTable.getInstance(context).getEventsByCategory(categoryId, sortColumn);

		// changeCursor closes the previous cursor, so only the latest one is left for
		// onDestroyView to close.
		eventsAdapter.changeCursor(newCursor);

		// A query with zero rows selects EMPTY; one or more rows select SUCCESS.
		if (newCursor.getCount() <= 0) {
			state = PickerState.EMPTY;
		} else {
			state = PickerState.SUCCESS;
		}

		updateStatusIndicator();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (eventsAdapter != null) {
			CursorUtils.closeCursor(eventsAdapter.getCursor());
		}
	}
}
