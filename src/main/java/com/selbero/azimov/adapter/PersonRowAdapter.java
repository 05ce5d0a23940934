package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;

/**
 * The adapter to show a list of people and show custom rows
 */
public class PersonRowAdapter extends RowAdapter {

	// the fragment
	protected Fragment fragment;

	/**
	 * Constructor
	 *
	 * @param fragment generates the activity
	 */
	public PersonRowAdapter(final Fragment fragment) {
		// No cursor or click listener is given; rows are bound once a cursor is supplied later.
		super(fragment.getActivity(), null, null);

		// set the fragment activity
		final FragmentActivity activity = fragment.getActivity();

		// pair fragment to adapter
		this.fragment = fragment;
		this.fragmentActivity = activity;
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);

		// load the columns
		final long id = cursor.getLong(0);
		final String firstName = cursor.getString(1);
		final String lastName = cursor.getString(2);
		final String picUrl = cursor.getString(3);
		final String role = cursor.getString(4);
		final String organization = cursor.getString(5);

		// build up the subtitle
		final String personDetails = Lead.buildDiscoverSelect(role, organization);

		// bind the tag
		bindTag(view, id);

		// Missing names are skipped, e.g. first "Ann" with no last name gives "Ann " with a
		// trailing space.
		String title = (TextUtils.isEmpty(firstName) ? "" : firstName + " ") + (TextUtils.isEmpty(lastName) ? "" : lastName);

		// bind the items
		final TextView titleTextView = (TextView) view.findViewById(R.id.title);
		setText(titleTextView, title);

		TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle);
		setText(subtitleTextView, personDetails);

		ImageView picView = ((ImageView) view.findViewById(R.id.thumbnail));
		// The picture view is always shown, and the attendee placeholder covers a missing URL.
		setVisible(picView, true);
		loadImage(picView, picUrl, ViewUtils.getPlaceholder(fragmentActivity, PlaceholderType.ATTENDEE));
	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		return R.layout.row_2lines;
	}
}
