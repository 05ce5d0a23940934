/*
 * Shows event rows relative to a selected data object, with the base header turned off. The
 * selection's name is compared with names from each row to decide whether a venue line appears.
 * The row thumbnail follows an app config flag. Each row's content view is tagged with either the
 * venue serial or the event id, depending on a config flag.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;
import com.selbero.azimov.view.ViewCache;

/**
 * An adapter for event rows shown relative to a selected data object
 */
public class EventRowAdapter extends PastEventCursorAdapter {
    // common selection
    protected final DataObject selection;

    public EventRowAdapter(final FragmentActivity fragmentActivity, final DataObject selection, final View.OnClickListener listener) {
        super(fragmentActivity, listener);
        showHeader = false;
        this.selection = selection;
    }

	private boolean isCurrentSelection(String venue) {
		// A missing selection or missing name counts as a match, which hides the extra line. For
		// example, selection "Hall A" and venue "Hall B" gives false, so "Hall B" is shown.
		return selection == null || venue == null || venue.equals(selection.getName());
	}

	@Override
	protected void bindThumbnail(final Context context, final ViewCache holder, final String pictureUrl) {
		final boolean fShowEventRowThumbnail = AppConfig.isIndexDetailsShowEventRowThumbnail();
		// The whole thumbnail layout is toggled, and the image loads only when it is shown.
		setVisible(holder.getView(R.id.thumbnail_layout), fShowEventRowThumbnail);
		if (fShowEventRowThumbnail) {
			loadImage((ImageView) holder.getView(R.id.thumbnail), pictureUrl,
					ViewUtils.getPlaceholder(context, PlaceholderType.EVENT));
		}
	}

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        // bind the row tag
        final long serial;

        // With fallthrough enabled the tag holds the venue serial; otherwise it holds the event's
        // own _id. Both are read via Event.columns() positions.
        if (AppConfig.isIndexScheduleSectionFallthroughToVenue()) {
		// venue
		serial = cursor.getLong(Event.columns().indexOf("venue.serial"));
		} else {
		// event
		serial = cursor.getLong(Event.columns().indexOf("_id"));
		}
        final View contentView = getContentView(view);
        // Stored as a boxed Long on the content view, not on the row root.
        contentView.setTag(Long.valueOf(serial));
    }

    @Override
    protected void bindDate(final Event event, final String venue, final ViewCache holder) {
		// The event name, not the venue, is compared here. The time range goes into R.id.name when
		// it matches the selection (or either is null), and into R.id.date otherwise.
		final TextView nameView = (TextView) holder.getView(isCurrentSelection(event.getName()) ? R.id.name
				: R.id.date);

		// bind times
		final String times = Event.formatTimeRange(event.getStart(), event.getEnd(), venue);

		// set
		setText(nameView, times);
    }

    @Override
    protected void bindName(final ViewCache holder, final String venue) {
        // cast
        final TextView nameView = (TextView) holder.getView(R.id.date);
        // The local names are crossed: the venue text goes to R.id.name and the visibility toggle
        // applies to R.id.date.
        final TextView subtitleView = (TextView) holder.getView(R.id.name);

        // flip
        final boolean isCurrentSelection = isCurrentSelection(venue);

        // When the venue matches the selection its text is not written, and the date view is
        // hidden below.
        if (!isCurrentSelection) {
            setText(subtitleView, venue);
        }

        // set
        setVisible(nameView, !isCurrentSelection);
    }

}
