/*
 * Binds catalog event rows from a database cursor into list item views. Each bind builds a
 * CatalogEvent from the cursor's current row, stores it as the view's tag and attaches the shared
 * click listeners, so a handler can read the event back from the clicked view. Every bind sets the
 * title, a subtitle made of a date range and city, the thumbnail, an optional header on the first
 * row and a featured or plain background. Boolean resources decide whether the dates, city and
 * thumbnail are shown.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.util.DateFormatter;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

public class EventCursorAdapter extends androidx.cursoradapter.widget.ResourceCursorAdapter {

    private Context context;

    private View.OnClickListener clickListener;

    private View.OnLongClickListener longClickListener;

    /**
     * Optional text for a header placed above the first row only; null or empty means no header is
     * added.
     */
    private String headerTitle;

    /**
     * With this constructor the header title and long-click listener stay null, so bindView adds
     * no header and no long-click listener.
     */
    public EventCursorAdapter(Context context, int flags, Cursor c, View.OnClickListener clickListener) {
        super(context, flags, c);
        this.context = context;
        this.clickListener = clickListener;
    }

    public EventCursorAdapter(Context context, int flags, String headerTitle, Cursor c, View.OnClickListener clickListener) {
        this(context, flags, c, clickListener);
        this.headerTitle = headerTitle;
    }

    public EventCursorAdapter(Context context, int flags, String headerTitle, Cursor c, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this(context, flags, c, clickListener);
        this.headerTitle = headerTitle;
        this.longClickListener = longClickListener;
    }

    /**
     * Builds a range that leaves out the parts both dates share, comparing the formatted year,
     * then month, then day strings. The month test is reached only when the years match, and the
     * day test only when the months also match. Example: the same year and month with days 3 and 5
     * give "month 3 – 5 , year"; identical dates give "month day , year"; different years give
     * both full dates.
     */
    private String formatDateRange(String startDate, String endDate) {
        String monthStart = DateFormatter.formatMonth(startDate);
        String dayStart = DateFormatter.formatDay(startDate);
        String yearStart = DateFormatter.formatYear(startDate);

        String monthEnd = DateFormatter.formatMonth(endDate);
        String dayEnd = DateFormatter.formatDay(endDate);
        String yearEnd = DateFormatter.formatYear(endDate);

        String range;
        if (yearStart.equals(yearEnd)) {
            range = monthStart + " " + dayStart + " – " + monthEnd + " " + dayEnd + " , " + yearEnd;
            if (monthStart.equals(monthEnd)) {
                range = monthStart + " " + dayStart + " – " + dayEnd + " , " + yearEnd;
                if (dayStart.equals(dayEnd)) {
                    range = monthStart + " " + dayStart + " , " + yearEnd;
                }
            }
        } else {
            range = monthStart + " " + dayStart + " , " + yearStart + " – " + monthEnd + " " + dayEnd + " , " + yearEnd;
        }
        return range;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        // A new CatalogEvent is read from the cursor's current position; the tag lets the click
        // listeners recover it from the tapped view.
        CatalogEvent pid = new CatalogEvent(cursor);
        view.setTag(pid);
        view.setOnClickListener(clickListener);
        if (longClickListener != null) {
            view.setOnLongClickListener(longClickListener);
        }

        String titleText = "";

        // An active value of 0 prefixes the title with the multievent_coming_soon string and a
        // dash; with a null title only that prefix remains, otherwise the title is empty.
        if (pid.getActive() == 0) {
            titleText = context.getString(R.string.multievent_coming_soon) + " – ";
        }

        if (pid.getTitle() != null) {
            titleText += pid.getTitle();
        }
        title.setText(titleText);

        StringBuilder sb = new StringBuilder();

        // The subtitle collects the date range and then the city, each only when its resource flag
        // is on.
        if (context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_dates)) {
            String date = formatDateRange(pid.getTimeStart(), pid.getTimeStop());
            sb.append(date);
        }

        // The dash is appended even when dates are off, so with dates hidden the subtitle starts
        // with " – ".
        if (pid.getCity() != null && context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_city)) {
            sb.append(" – ");
            sb.append(pid.getCity());
        }

        // An empty builder hides the subtitle, which happens when dates are off and the city is
        // null or disabled.
        if (sb.length() > 0) {
            subtitle.setText(sb.toString());
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        String thumbUrl = pid.getPictureThumb();
        // When the thumbnail flag is off, the visibility of the thumbnail view is not set here.
        if (context.getResources().getBoolean(R.bool.CONFIG_multievent_main_show_thumb)) {
            ImageView ivThumb = (ImageView) view.findViewById(R.id.thumbnail);
            ivThumb.setVisibility(View.VISIBLE);
            ImageUtils.ImageLoader.load(ivThumb, thumbUrl)
                    .placeholder(ViewUtils.getPlaceholder(context, ViewUtils.PlaceholderType.GENERIC))
                    .start();
        }

        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        // Layouts without header_layout skip this step; otherwise the container is emptied on
        // every bind, so a reused view does not carry a header to another position.
        if (headerLayout != null) {
            headerLayout.removeAllViews();

            // Only cursor position 0 gets the header, and only when headerTitle is non-empty.
            if (cursor.getPosition() == 0 && !TextUtils.isEmpty(headerTitle)) {
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headerLayout.addView(ViewUtils.HeaderBuilder.create(this.context, headerTitle).setStartText("multievent_").build(), lp);
                headerLayout.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        }

        // Both branches set the background, so a reused view does not keep the featured highlight
        // of an earlier row.
        CachePidTable pidTable = CachePidTable.getInstance(context);
        if (pidTable.isFeatured(pid.getPid())) {
            View layout = view.findViewById(R.id.content_layout);
            layout.setBackgroundResource(R.color.event_row_highlight);
        } else {
            View layout = view.findViewById(R.id.content_layout);
            layout.setBackgroundResource(R.drawable.list_item_bg);
        }
    }
}
