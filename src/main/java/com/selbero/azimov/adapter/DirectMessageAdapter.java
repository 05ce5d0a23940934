/*
 * Binds a direct-message conversation cursor into chat rows. Column 2 equal to 1 marks a message
 * as sent, which picks the right-hand layout, returns the cached current-user profile as the row
 * item, and is stored on the row as a tag next to the message id. Column 5 decides separately
 * whether the row shows the formatted time or a pending label in the pending color.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.services.AttendeeApi;

public class DirectMessageAdapter extends BaseMessageAdapter {

    private final EventAttendee currentUser;

    public DirectMessageAdapter(androidx.fragment.app.Fragment act) {
        super(act, null);

        // The profile is read once at construction, so later profile changes are not reflected in
        // rows for sent messages.
        currentUser = AttendeeApi.getInstance().getCachedProfile();
    }

    private boolean isSent(Cursor c) {
        int from = c.getInt(2);
        return (from == 1);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        long messageId = cursor.getLong(0);
        String timestamp = cursor.getString(4);
        // This flag is separate from isSent. With column 2 = 1 and column 5 = 0, the row uses the
        // right-hand layout but shows the pending label.
        boolean sent = (cursor.getInt(5) == 1);

        // bind message id and sent flag
        bindTag(view, Long.valueOf(messageId));
        view.setTag(R.id.tag_attendee_message_sent, Boolean.valueOf(this.isSent(cursor)));

        TextView dateTime = (TextView) view.findViewById(R.id.date_time);
        String dateText;
        Resources resources;
        int color;

        if (sent) {
            // use subtitle color for sent messages
            dateText = super.formatDateTime(timestamp);
            resources = context.getResources();
            color = R.color.row_subtitle_textColor;

        } else {
            dateText = context.getString(R.string.attendee_direct_message_pending);
            resources = context.getResources();
            color = R.color.attendee_direct_message_pending;
        }

        // The color resource id chosen above is resolved to an actual color value here.
        setTextWithStyle(dateTime, dateText, Integer.valueOf(resources.getColor(color)), null);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {

        // Reads the adapter's current cursor instead of the parameter, so it relies on that cursor
        // already sitting at the row being laid out.
        if (isSent(getCursor())) {
            return R.layout.row_direct_message_conversation_right;
        }

        return R.layout.row_direct_message_conversation_left;
    }

    @Override
    protected String getSubtitle(Cursor c) {
        String from = c.getString(3);
        return from;
    }

    @Override
    protected EventAttendee createItem(Cursor c) {

        if (isSent(c)) {
            // this is for the current user
            return currentUser;
        }

        // Other senders get a new EventAttendee built from the id in column 1 on each call.
        int senderId = c.getInt(1);
        EventAttendee sender = new EventAttendee(senderId);

        return sender;
    }

}
