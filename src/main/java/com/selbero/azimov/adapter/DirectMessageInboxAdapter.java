/*
 * Lists direct-message conversations from a cursor read mostly by column position: column 1 is the
 * conversation id, 2 the subtitle, 3 a message count and 4 a read count, plus a named timestamp
 * column. bindView tags each row with the id, and the click lambda passes the view to
 * openConversation, which reads that tag back and opens the conversation fragment. An unread badge
 * tinted with the theme accent shows count minus read and is hidden when that difference is not
 * positive.
 */
package com.selbero.azimov.adapter;


import com.selbero.azimov.R;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.DirectMessageConversationFragment;
import com.selbero.azimov.util.DatabaseHelper;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

public class DirectMessageInboxAdapter extends BaseMessageAdapter {

    public DirectMessageInboxAdapter(Fragment fragment) {
        super(fragment, view -> DirectMessageInboxAdapter.openConversation(view));
    }

    private static void openConversation(final View view) {
        // The tag comes from bindTag(view, id) with an int id, so it is unboxed as int and then
        // widened to long; casting the boxed value straight to long would fail at runtime.
        long conversationId = (int)view.getTag();
        DirectMessageConversationFragment.openConversation(conversationId);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);

        int count = cursor.getInt(3);
        int read = cursor.getInt(4);

        // For example, 5 messages with 3 read gives a badge of "2", while 4 of 4 read gives 0 and
        // hides the badge.
        final int unreadCount = count - read;
        final int id = cursor.getInt(1);

        bindTag(view, id);

        // The timestamp is looked up by name, unlike the positional columns above, and parsed from
        // the database format before display formatting.
        final Date date = DateUtil.parseDatabaseDate(cursor.getString(cursor.getColumnIndex("timestamp")));
        final String dateDisplay = new DatabaseHelper().format(date, this.context);
        final TextView dateView = (TextView) view.findViewById(R.id.tv_date);
        dateView.setText(dateDisplay);

        final TextView unreadCountView = (TextView) view.findViewById(R.id.unread_count);
        unreadCountView.setBackgroundColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.colorAccent));
        if (unreadCount > 0) {
            setVisible(unreadCountView, true);
            setText(unreadCountView, Integer.toString(unreadCount));
        } else {
            setVisible(unreadCountView, false);

        }

    }

    @Override
    protected int getLayoutId(final Cursor cursor) {
        return R.layout.row_direct_message_inbox;
    }

    @Override
    protected String getSubtitle(final Cursor cursor) {
        return cursor.getString(2);
    }

    /**
     * Uses the same column 1 id that bindView puts in the tag.
     */
    @Override
    protected EventAttendee createItem(final Cursor cursor) {
        return new EventAttendee(cursor.getInt(1));
    }

}
