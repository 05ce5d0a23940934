package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.view.AzimovTextView;

/**
 * Placeholder section implementation
 */
public class PlaceholderSection extends BaseSection {

	/**
	 * Loads the event of the clicked row
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The serial is read from the clicked row view, and the event it names is loaded
            // asynchronously.
            long serial = EventAdapter.getEventSerial(v);
            new Event(serial).loadAsync();
        }
    };

	/**
	 * Default constructor
	 * 
	 * @param cursor
	 *            The cursor
	 * @param callback
	 *            The callback
	 * @param item
	 *            The item
	 */
	public PlaceholderSection(Cursor cursor, DetailsCallbacks callback,
			DataObject item) {
		super(cursor, callback, item);
	}

	/**
	 * @return The attendee
	 */
	private EventAttendee getAttendee() {
		// Assumes the item is an EventAttendee; the loader and visibility checks both depend on this
		// cast.
		return (EventAttendee) item;
	}

	/**
	 * @return {@inheritDoc}
	 */
	@Override
	protected View getEmptyView() {
		// empty schedule message
		TextView view = new AzimovTextView(context);
		// The padding values are raw pixels, not dp.
		view.setPadding(5, 5, 5, 5);
		view.setText(LocalizedStrings.getFriendScheduleEmptyMessage());

		return view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Loader<Cursor> onCreateLoader(final int id,
			final Bundle args) {
		return FriendsDatabase.getInstance().getFavoriteEventsLoader(
				getAttendee());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public VisibilityState getVisibility() {
		// are tracking and do we have the friend?
		if (ProductBase.getInstance().createTrackingHandler().isEnabled() 
				&& FriendsDatabase.getInstance().isLinked(getAttendee())) {

			// super visibility now
			return super.getVisibility();
		}

		// not activated yet
		return VisibilityState.NOT_ATTACHED;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isExpandable() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected RowAdapter createAdapter() {
		// grab a reference to the activity
		FragmentActivity activity = getActivity();
		if (activity != null) {
		    // The adapter starts with a null cursor and gets its data from the favorite events
		    // loader.
		    EventAdapter adapter = new EventAdapter(activity, null,
                    rowClickListener, "");

            // Indicate that time headers should be shown
            adapter.setShowTimeHeaders(true);

            return adapter;
		}

		// return null
		return null;
	}
}
