/*
 * A details row that shows a favorite control and an add or added label for the current item.
 * getVisibility detaches the row unless isAttachable passes. createView inflates the layout, binds
 * the FavoriteView and the title, and forwards row taps to that control. Between onStart and
 * onStop the section is on the event bus, and each FavoriteChange aimed at this item rebuilds the
 * title from the section's view field. bindTitle skips a null view, so a change that arrives
 * before the view exists is ignored. The other lifecycle hooks do nothing.
 */
package com.selbero.azimov.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.data.json.FavConfig;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.FavoriteView;
import com.squareup.otto.Subscribe;

/**
 * Section to display and select/deselect an item
 */
public class AddFavoriteSection extends DetailsSection implements
		LifecycleListener {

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
	public AddFavoriteSection(final Cursor cursor,
			final DetailsCallbacks callback, final DataObject item) {
		// All three arguments go straight to DetailsSection; the item given here is the object
		// whose favorite state the row reflects and that isAttachable checks.
		super(cursor, callback, item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public VisibilityState getVisibility() {
		// set this as visible if icon
		if (isAttachable()) {
			// Shown only when the item's display type is favoritable and it is not the signed-in
			// attendee's own profile.
			return super.getVisibility();
		}

		// return as not attached
		return VisibilityState.NOT_ATTACHED;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected View createView(final ViewGroup parent) {
		// create the view from inflating
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.section_favorite, parent, false);

		// grab a reference to the activity
		FragmentActivity activity = getActivity();
		// Without an activity the inflated view is returned unbound, with no title and no click
		// handling.
		if (activity != null) {
			// bind the favorite view
			FavoriteView favorite = (FavoriteView) view
					.findViewById(R.id.favorite);
			// The control is bound before the row click listener is set, because that listener
			// looks up this same view by id and clicks it, so the layout must contain
			// R.id.favorite.
			favorite.bind(item, "", activity);

			// bind the title header
			bindTitle(view);
			// bind positive actions to favorite
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// A tap anywhere on the row is forwarded to the favorite control, so both
					// share one toggle path.
					v.findViewById(R.id.favorite)
							.performClick();
				}
			});
		}

		// return view
		return view;
	}

	/**
	 * Bind the title view
	 * 
	 * @param view
	 *            The view to use as root
	 */
	private void bindTitle(final View view) {
		// bind title to text view if we do have one
		if (view != null) {
			((TextView) view.findViewById(R.id.title))
					.setText(getDisplayName(item.isSelectable()));
		}
	}

	/**
	 * @param selected
	 *            If the item is selected or not
	 * @return Returns the display name
	 */
	protected String getDisplayName(final boolean selected) {
		// Both labels are resolved per table name and shown in upper case.
		String add = LocalizedStrings.getFavoriteAddText(item.getTableName())
				.toUpperCase();
		// Both labels are looked up on every call, each keyed by the item's table name, although
		// only one of them is returned.
		String added = LocalizedStrings.getFavoriteAddedText(
				item.getTableName()).toUpperCase();

		// bindTitle passes item.isSelectable(), so a true flag shows the added text and false
		// shows the add text, both in upper case.
		return selected ? added : add;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRefresh() {
		// no data to refresh
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle b) {
		// NO OP
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(final Bundle b) {
		// NO OP
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(final Bundle b) {
		// NO OP
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		// NO OP
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		// NO OP
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		// register the event bus
		BusProvider.register(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		// unregister the event bus
		BusProvider.unregister(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		// NO OP
	}

	/**
	 * @return false, the instance is not retained
	 */
	@Override
	public boolean shouldRetain() {
		// The instance is not retained across configuration changes.
		return false;
	}

	/**
	 * Favorite change
	 * 
	 * @param change
	 *            The change event
	 */
	@Subscribe
	public void onFavoriteChange(final FavoriteChange change) {
		// do we have a match
		if (change.findTarget(item) != null) {
		 
			// rebind the title
			bindTitle(view);
		}
	}

	/**
	 * We do support favoriting the table names
	 * 
	 * @return If the item is attachable
	 */
	protected boolean isAttachable() {
		// is this attendee?
		if (item instanceof EventAttendee
				&& item.getSerial() == AttendeeApi.getInstance()
						.getAttendeeId()) {
			// Attendees cannot favorite themselves.
			return false;
		}

		// no display type, no favorite
		String detailsDisplayType = item.getDetailsDisplayType();
		// TextUtils.isEmpty is true for both null and "", so an item without a display type never
		// reaches the FavConfig lookup.
		if (TextUtils.isEmpty(detailsDisplayType)) {
			// Only display types listed in FavConfig can be favorited.
			return false;
		}

		// do we have the default table name in our controlled favorite
		// definition?
		return FavConfig.getInstance().hasFavoriteTable(detailsDisplayType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDividerEnabled() {
		// Always false, so this section never asks for a divider.
		return false;
	}
}
