/*
 * Event list rows using the alternate date format and details mode, with the thumbnail area
 * hidden. After the base binding, the name, date and subtitle turn to the past-events color when
 * the event's end, or its start if there is no end, is before now.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.ViewCache;

import java.util.Date;

public class PastEventCursorAdapter extends EventAdapter {

    /**
     * Set per row in bindView just before the setPastColor calls that read it.
     */
    private boolean pastEvent;

    public PastEventCursorAdapter(androidx.fragment.app.FragmentActivity activity, View.OnClickListener actionListener) {
        super(activity, null, actionListener, null);

        this.useAltDateFormat = true;
        this.detailsMode = true;
    }

    private boolean isPastEvent(Cursor cursor) {
        String start = cursor.getString(Event.columns().getColumnIndex("event.time_start"));
        String end = cursor.getString(Event.columns().getColumnIndex("event.time_stop"));

        // Falls back to the start time when no end is stored; a date that does not parse counts as
        // not past.
        Date dateEnd = DateUtil.DateWrapper.ofDatabaseString((end != null) ? end : start).getDate();
        return (dateEnd != null && dateEnd.before(DateUtil.now()));
    }

    @Override
    protected void bindThumbnail(Context context, ViewCache cache, String pictureUrl) {
        // The picture URL is ignored, so no thumbnail is ever loaded for these rows.
        setVisible(cache.getView(R.id.thumbnail_layout), false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ViewCache cache = (ViewCache) view.getTag(R.id.tag_view_holder_id);
        pastEvent = isPastEvent(cursor);

        setPastColor((TextView) cache.getView(R.id.name));
        setPastColor((TextView) cache.getView(R.id.date));
        setPastColor((TextView) cache.getView(R.id.subtitle));
    }

    protected void setPastColor(TextView textView) {
        // A row that is not past is given its current color again, so it keeps whatever color the
        // view already had.
        textView.setTextColor((pastEvent) ? context.getResources().getColor(R.color.details_past_events_textColor) : textView.getCurrentTextColor());
    }
}
