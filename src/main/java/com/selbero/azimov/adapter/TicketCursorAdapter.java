/*
 * Shows ticket rows from a cursor with date, venue, price and a ticket icon. The base RowAdapter
 * binds first, then the title header is bound with the key field, then the row's own fields.
 * Tapping a row that has a ticket URL tracks an analytics event and opens the URL. It also reports
 * a ticket game action that carries the row's _id as event_serial.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Util.LinkOpener;

import java.util.Date;
import java.util.HashMap;

public class TicketCursorAdapter extends RowAdapter {

    private String key;
    private final DataObject analyticsScreen;
    private FragmentActivity activity;

    /**
     * Constructor
     *
     * @param activity      the activity
     * @param analyticsScreen the analytics screen
     */
    public TicketCursorAdapter(final FragmentActivity activity, DataObject analyticsScreen) {
        // Starts without a cursor, so no rows show until one is swapped in.
        super(activity, null, null);
        this.activity = activity;
        this.analyticsScreen = analyticsScreen;
    }

    /**
     * Bind the view
     *
     * @param view    the view
     * @param context the context
     * @param cursor  the cursor
     */
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        // bind title header
        super.bindView(view, context, cursor);
        // Runs after the base binding and before this row's own fields are set.
        bindTitleHeader(context, view, cursor, key);

        // set the title
        TextView title = ((TextView) view.findViewById(R.id.title));
        // The date column is parsed from database format and shown in the device's current time
        // zone.
        final Date date =
            DateUtil.parseDatabaseDate(cursor.getString(cursor.getColumnIndex("date")));
        title.setText(DateUtil.getDateFormat(context, DateUtil.currentTimeZone()).format(
            date));

        // venue
        ((TextView) view.findViewById(R.id.subtitle)).setText(cursor
                                                                                         .getString(cursor
                                                                                                 .getColumnIndex("venue")));

        TextView priceText = (TextView) view.findViewById(R.id.subtitle2);
        // Visibility is set on every bind so a recycled view always shows the price and the ticket
        // icon.
        priceText.setVisibility(View.VISIBLE);
        priceText.setText(cursor.getString(cursor.getColumnIndex("price")));

        // single ticket icon
        ImageView ticketIcon = (ImageView) view.findViewById(R.id.thumbnail);
        ticketIcon.setVisibility(View.VISIBLE);
        ticketIcon.setImageResource(R.drawable.ticket_icon);

        // navigate to ticket URL
        final String ticketUrl = cursor.getString(cursor.getColumnIndex("ticket_url"));
        // read while the cursor is still on this row
        final long eventSerial = cursor.getLong(cursor.getColumnIndex("_id"));
        // Every row gets a listener, but a tap does nothing when the row's URL is null or empty.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(ticketUrl)) {
                    ProductBase.getInstance().getAnalytics().trackEvent(new AnalyticsEvent("Get Ticket",
                                                                               "",
                                                                               ""));
                    LinkOpener.forActivity(activity, ticketUrl).open();

                    // track ticketed event
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("event_serial",
                        eventSerial);
                    // The analytics screen given at construction is sent with the game action
                    // alongside the event serial.
                    GameApi.getInstance().trackSerialWithData(GameActionType.DETAIL_TICKET, analyticsScreen, data);
                }
            }
        });
    }

    @Override
    protected int getLayoutId(Cursor c) {
        // Every row uses the three-line layout, whatever the cursor holds.
        return R.layout.row_3lines;
    }

}
