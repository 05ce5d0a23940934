/*
 * Builds an event card in code. The constructor lays out a picture, a title and a subtitle for the
 * given column width. bind then fills them from the catalog event and wires the tap. Call bind
 * after construction: until then the views are empty and tapping the card does nothing.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.util.DateFormatter;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

/**
 * One event card of the multi-event catalog grid: the event's picture, title, dates and city;
 * a tap opens the event through the pid opener.
 */
public class EventCardView extends LinearLayout {

    private final CatalogEvent event;
    private final PidOpener pidOpener;
    private final ImageView pictureView;
    private final TextView titleView;
    private final TextView subtitleView;

    public EventCardView(Context context, CatalogEvent event, int columns, int columnWidth, PidOpener pidOpener) {
        super(context);
        this.event = event;
        this.pidOpener = pidOpener;
        setOrientation(VERTICAL);
        // Converts 4 dp to pixels for the screen density; at density 2.0 that gives 8 px of
        // padding on each side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        // The card takes exactly the column width it is given, and its content decides the height.
        setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The picture's height is columnWidth * 9 / 16 in integer division; for example, 300 px
        // wide gives 168 px.
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // pictures are shown 16:9 across the card
        addView(pictureView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnWidth * 9 / 16));

        titleView = new TextView(context);
        // Titles are 14 sp when the grid has more than one column, and 16 sp in a single column.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, columns > 1 ? 14 : 16);
        titleView.setGravity(Gravity.START);
        addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(subtitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the event's values and makes the card open the event. */
    public void bind() {
        titleView.setText(event.getTitle());

        StringBuilder subtitle = new StringBuilder();
        String start = DateFormatter.formatLongDateString(event.getTimeStart());
        // A null formatted start date is skipped, so a card may show only the city.
        if (start != null) {
            subtitle.append(start);
        }
        if (!TextUtils.isEmpty(event.getCity())) {
            // The separator is added only after a date, so a city on its own has no leading dot.
            if (subtitle.length() > 0) {
                subtitle.append(" · ");
            }
            subtitle.append(event.getCity());
        }
        ViewUtils.setTextOrHide(subtitleView, subtitle);

        ImageUtils.ImageLoader.load(pictureView, event.getPictureUrl())
                .placeholder(ViewUtils.PlaceholderType.EVENT)
                .crop()
                .show();

        setOnClickListener(v -> {
            // A null opener leaves the card clickable but doing nothing.
            if (pidOpener != null) {
                pidOpener.openPid(event);
            }
        });
    }
}
