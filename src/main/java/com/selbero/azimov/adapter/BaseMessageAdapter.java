/*
 * Binds direct message rows. The subclass turns the cursor row into an attendee and a text; this
 * class puts the text in the subtitle, the attendee's name in the title and their picture in the
 * thumbnail. When createItem returns null, only the placeholder image is set and the title is not
 * touched. formatDateTime is a helper that subclasses can use for their text.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;

import java.util.Date;

/**
 * Base for direct message rows: the attendee of the row (name and picture) and a message text.
 * Subclasses say which attendee the row shows and which text.
 */
public abstract class BaseMessageAdapter extends RowAdapter {

    /**
     * Uses the fragment's activity as the context, so it must be built while the fragment is
     * attached.
     */
    public BaseMessageAdapter(Fragment fragment, View.OnClickListener listener) {
        // No cursor yet: rows arrive through the loader.
        super(fragment.getActivity(), null, listener);
    }

    /**
     * @return the attendee the row shows
     */
    protected abstract EventAttendee createItem(Cursor cursor);

    /**
     * @return the message text the row shows
     */
    protected abstract String getSubtitle(Cursor cursor);

    /**
     * Formats a database timestamp as a date and time for display; an unreadable timestamp gives
     * "".
     */
    protected String formatDateTime(String timestamp) {
        // parseDatabaseDate returns null for text it cannot read, which leads to an empty string
        // rather than an exception.
        Date date = DateUtil.parseDatabaseDate(timestamp);
        if (date == null) {
            return "";
        }
        // Shows the date with an abbreviated month, followed by the time, formatted for the device
        // locale.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // The subtitle is set before the attendee is built, so it appears even when createItem
        // returns null.
        setText((TextView) view.findViewById(R.id.subtitle), getSubtitle(cursor));

        EventAttendee attendee = createItem(cursor);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (attendee != null) {
            setText((TextView) view.findViewById(R.id.title), attendee.getName());
            // The same attendee placeholder serves while the picture loads and when there is no
            // picture URL.
            loadImage(thumbnail, attendee.getPictureUrl(),
                    ViewUtils.getPlaceholder(context, PlaceholderType.ATTENDEE));
        } else if (thumbnail != null) {
            // Without an attendee, the placeholder replaces any picture left over from an earlier
            // bind of this view.
            thumbnail.setImageDrawable(ViewUtils.getPlaceholder(context, PlaceholderType.ATTENDEE));
        }
    }
}
