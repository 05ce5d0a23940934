/*
 * Renders a session's live-stream messages from a cursor and supports a reply mode. When
 * setReplyTarget is given a message, getCount adds a row and position 0 becomes that message
 * stacked over a reply counter. In that mode the cursor rows shift down by one and their reply
 * controls are hidden. bindMessageView is static so the same binding serves both the cursor rows
 * and that header; it fills in name, time, avatar, text and the reply area through the helpers
 * below. Each visible reply area runs its own query to count replies.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.api.AttendeeMessage;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.favorites.LiveStreamMessages;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.SessionLiveStreamFragment;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionLiveAdapter extends CursorAdapter {
    /**
     * These fields belong to this adapter instance only.
     */
    private Fragment fragment;
    /**
     * Called with the row's cursor position when that row's reply area is tapped.
     */
    private SessionLiveStreamFragment.PositionSelectedListener replyListener;
    private final Context appContext;
    private String ownerId;
    /**
     * A non-null value switches the adapter into reply mode; see getCount, getView and bindView.
     */
    private AttendeeMessage replyTarget;

    /**
     * Constructor
     * @param context the context
     * @param fragment the fragment
     * @param ownerId the owner id
     * @param replyListener the reply listener
     */
    public SessionLiveAdapter(Context context, Fragment fragment, String ownerId, SessionLiveStreamFragment.PositionSelectedListener replyListener) {
        // Starts without a cursor, so no rows show until one is swapped in.
        super(context, null);
        this.fragment = fragment;
        this.ownerId = ownerId;
        this.replyListener = replyListener;
        this.replyTarget = null;
        // Taken from the fragment's activity, so the fragment must be attached when the adapter is
        // built; getView uses this context to inflate the reply header.
        this.appContext = fragment.getActivity().getApplicationContext();
    }

    /**
     * Bind an individual message view
     * @param message the message
     * @param view the view
     * @param context the context
     * @param ownerId the owner id
     * @param hideReplies hide the replies
     * @param replyListener reply listener
     * @param position position in the list
     * @return view instance
     */
    public static View bindMessageView(AttendeeMessage message, View view, Context context, String ownerId, boolean hideReplies, SessionLiveStreamFragment.PositionSelectedListener replyListener, int position) {

        // With no context the view is returned unchanged and unbound.
        if (context == null) return view;

        final EventAttendee attendee = new EventAttendee(message.getAttendeeSerial());

        // The tag holds the attendee serial; getView treats a tag equal to true as the reply
        // header container instead.
        view.setTag(attendee.getSerial());
        TextView name = (TextView) view.findViewById(R.id.txt_name);
        name.setTextColor(ThemeLookup.getColorResource(context, R.color.session_live_primary));
        name.setText(resolveName(message, attendee, context));

        ((TextView) view.findViewById(R.id.txt_reply)).setTextColor(ThemeLookup.getColorResource(context, R.color.session_live_primary));

        TextView time = (TextView) view.findViewById(R.id.txt_time);
        // An unsynchronised message shows a pending label instead of a time. If a synchronised
        // message's timestamp fails to parse, the view keeps whatever time text it already had.
        if (message.isSynchronised()) {
            Date sent = DateUtil.parseDatabaseDate(message.getTimestamp());
            if (sent != null) {
                String d = AppConfig.getSessionLiveMessageLocale();
                // A configured locale code overrides the device default locale.
                Locale locale = d == null ? Locale.getDefault() : new Locale(d);
                SimpleDateFormat formatter = new SimpleDateFormat(AppConfig.getSessionLiveMessageDateFormat(), locale);

                // The formatter gets the configured date pattern, a DAYS limit and the sent time
                // as its reference, and is then asked to format against the current time.
                RelativeTimeFormatter relativeTimeFormatter = new RelativeTimeFormatter.Builder()
                    .withDateFormat(formatter)
                    .withLimit(RelativeTimeFormatter.RelativeUnit.DAYS)
                    .withReferenceTime(sent.getTime())
                    .build();

                String timeText = relativeTimeFormatter.format(System.currentTimeMillis());
                time.setText(timeText);
            }
        } else {
            time.setText(R.string.session_live_stream_message_pending);
        }



        bindAvatar(message, view, context, attendee);

        TextView text = (TextView) view.findViewById(R.id.txt_message);
        text.setTextColor(ThemeLookup.getColorResource(context, R.color.session_live_text_message));
        text.setText(message.getMessage());

        bindReplies(message, view, context, ownerId, hideReplies, replyListener, position);

        return view;
    }

    /**
     * Resolve the name to use
     * @param message the message
     * @param attendee the attendee
     * @param context the context
     * @return name
     */
    private static String resolveName(AttendeeMessage message, EventAttendee attendee, Context context) {
        String name = "";
        // Being anonymous takes precedence over moderator status, so only the remaining messages
        // show the attendee's own display name.
        if (message.isAnonymous()) {
            name = LocalizedStrings.getStreamAnonymousName();
        } else if (message.getStatus() == LiveStreamMessages.ModerationStatus.MODERATOR) {
            name = LocalizedStrings.getStreamModeratorName();
        } else {
            name = attendee.getDisplayName();
        }
        return name;
    }

    /**
     * Bind the avatar
     *
     * @param message  the message
     * @param view     the view
     * @param context  the context
     * @param attendee the attendee
     */
    private static void bindAvatar(AttendeeMessage message, View view, Context context, final EventAttendee attendee) {
        // set the profile image
        final ImageView thumb = (ImageView) view.findViewById(R.id.img_profile);
        // Checks the same cases in the same order as resolveName. Anonymous messages get the
        // placeholder, moderator messages a fixed drawable, and all others the loaded picture plus
        // a tap that opens the profile.
        if (message.isAnonymous()) {
            thumb.setImageDrawable(ViewUtils.getPlaceholder(context, ViewUtils.PlaceholderType.ATTENDEE));
        } else if (message.getStatus() == LiveStreamMessages.ModerationStatus.MODERATOR) {
            thumb.setImageResource(R.drawable.moderator);
        } else {
            ImageUtils.ImageLoader.load(thumb, attendee.getPictureUrl()).placeholder(ViewUtils.PlaceholderType.ATTENDEE).show();
            thumb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventAttendee.openAttendee(attendee.getSerial());
                }

            });
            // Returns early to keep the listener just set. The other two branches fall through to
            // clear any listener left on a recycled view.
            return;
        }
        thumb.setOnClickListener(null);
    }

    /**
     * Bind the replies view
     * @param message the message
     * @param view the view
     * @param context context
     * @param ownerId the owner id
     * @param hideReplies hide replies
     * @param replyListener reply listener
     * @param position the position
     */
    private static void bindReplies(AttendeeMessage message, View view, Context context, String ownerId, boolean hideReplies, final SessionLiveStreamFragment.PositionSelectedListener replyListener, final int position) {

        // replies
        if (hideReplies) {
            // In reply mode this is hidden on every cursor row as well as on the header.
            view.findViewById(R.id.ll_reply).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_reply).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the position captured when this view was last bound.
                    replyListener.onPositionSelected(position);
                }
            });
            TextView replies = (TextView) view.findViewById(R.id.txt_num_replies);
            // Counts the messages stored as replies to this message's uuid, then closes the cursor
            // straight after reading the count.
            Cursor c = LiveStreamMessages.loadMessagesForOriginal(context, ownerId, message.getUuid()).getCursor();
            replies.setText(String.valueOf(c.getCount()));
            c.close();
        }
    }

    /**
     * Set the reply target
     *
     * @param target the message being replied to
     */
    public void setReplyTarget(AttendeeMessage target) {
        // Nothing is notified here; the caller must refresh the list after changing the target.
        this.replyTarget = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Replies are hidden on every row while a reply target is set. The position passed on is
        // the cursor's own position, not the list position.
        bindMessageView(new AttendeeMessage(cursor), view, context, ownerId, replyTarget != null, replyListener, cursor.getPosition());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // One extra row for the reply target header.
        if (replyTarget != null) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // The reply header is a LinearLayout tagged true, not a message layout, so it is never
        // reused for a message row; passing null makes CursorAdapter build a fresh row view.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(true)) {
            view = null;
        }
        if (replyTarget != null) {
            // Builds the header row from the target message, bound with replies hidden and no
            // listener, above a counter of the cursor's rows. For example, 3 rows give the
            // "replies" plural string for 3.
            if (position == 0) {
                view = LayoutInflater.from(appContext).inflate(R.layout.session_live_message, parent, false);
                view = SessionLiveAdapter.bindMessageView(replyTarget, view, appContext, ownerId, true, null, -1);

                LinearLayout messageContainer = new LinearLayout(appContext);
                messageContainer.setOrientation(LinearLayout.VERTICAL);
                messageContainer.addView(view);

                View replyCounterView = LayoutInflater.from(appContext).inflate(R.layout.view_reply_num, parent, false);

                // The cursor's row count is what the header shows as the number of replies.
                int replies = getCursor().getCount();
                ((TextView) replyCounterView.findViewById(R.id.txt_num_replies)).setText(appContext.getResources().getQuantityString(R.plurals.replies, replies, replies));

                messageContainer.addView(replyCounterView);

                messageContainer.setTag(true);

                return messageContainer;
            }
            // Cursor rows shift by one, so list position 1 shows cursor row 0.
            return super.getView(position - 1, view, parent);
        }
        return super.getView(position, view, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every cursor row uses the message layout; the header container is only built in getView.
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.session_live_message, parent, false);
    }
}
