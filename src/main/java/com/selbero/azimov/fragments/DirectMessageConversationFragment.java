package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.pritelor.analytics.ScreenEvent;
import com.pritelor.core.app.ProductBase;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DirectMessageAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.favorites.DirectMessageStore;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.Util;

/**
 * A direct message conversation
 */
public class DirectMessageConversationFragment extends ChatFragment {

    // the other attendee name view
    private TextView otherAttendeeNameView;

    // argument flag set once the kickoff message has been sent
    private static final String ARG_KICKOFF_SENT = "kickoff_sent";

    /**
     * Open a conversation
     *
     * @param otherAttendeeId the attendee id to open
     */
    public static void openConversation(long otherAttendeeId) {
        // The attendee id travels as the Nav serial, which getOtherAttendeeId later parses back to
        // a number.
        Nav conversation = new Nav("/messages");
        conversation.setSerial(Long.toString(otherAttendeeId));

        ActionDispatcher.post(conversation);
    }

    /**
     * Get the id of the other attendee in this conversation
     *
     * @return the id, -1 if it cannot be determined
     */
    private int getOtherAttendeeId() {
        final Nav nav = getNavigation();
        if (nav != null) {
            final String serial = nav.getSerial();
            if (Util.isNotBlank(serial)) {
                // Throws NumberFormatException on a non-numeric serial, and ids beyond int range
                // fail to parse even though openConversation takes a long.
                return Integer.parseInt(serial);
            }
        }
        // Callers pass -1 on to the store and messaging API unchanged, so a missing serial loads
        // and marks a thread for id -1.
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only and does not call super; views are looked up in onViewCreated.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return DirectMessageStore.loadMessages(getAppContext(), getOtherAttendeeId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before restoreState, which dereferences this view without a null check.
        otherAttendeeNameView = (TextView) view.findViewById(R.id.other_attendee_name);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);

        // mark the thread as read
        int attendeeId = getOtherAttendeeId();

        // Runs on every load, including reloads triggered by bus events, so the thread is marked
        // read again each time.
        AttendeeMessagingApi.getInstance().markMessageRead(getAppContext(), attendeeId);
    }

    @Override
    protected void postMessage(String message) {
        DirectMessageStore.insertSentMessage(getAppContext(), getOtherAttendeeId(), message);
        trackAction("Send", "DirectMessageConversation_F");
    }

    @Override
    public boolean shouldRegisterBus() {
        return true;
    }

    /**
     * The layout to inflate
     */
    protected int getLayoutId() {
        return R.layout.direct_message_conversation;
    }

    @Override
    protected RowAdapter createAdapter() {
        return new DirectMessageAdapter(this);
    }

    @Override
    protected void refresh() {
        // sync direct messages
        AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.attendee_direct_message_mandatory;
    }

    /**
     * New attendee direct messages received
     *
     * @param event the update event
     */
    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.DirectMessagesReceivedEvent event) {

        // reload if the event concerns this conversation
        final int otherAttendeeId = getOtherAttendeeId();
        // messageIds is checked against the other attendee id, so reloads happen only when that id
        // is in the set.
        if (event.messageIds.contains(otherAttendeeId)) {
            // restart the loader
            startLoader();
        }
    }

    /**
     * Messages have been sent
     *
     * @param event the sync event
     */
    @Subscribe
    public void onPendingDirectMessageSent(AttendeeMessagingApi.DirectMessagesSyncedEvent event) {
        // restart the loader
        startLoader();
    }

    /**
     * The title, analytics and kickoff message all depend on the Nav target, so they run here and
     * not in onCreateView.
     */
    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);

        // the other attendee
        final int otherAttendeeId = getOtherAttendeeId();
        final EventAttendee attendee = new EventAttendee(otherAttendeeId);
        final String userName = attendee.getName();

        // set the title if it is in a activity
        if (isAttached()) {
            // Attached means hosted in an activity, where the name goes in the title bar instead
            // of the inline header.
            getActivity().setTitle(userName);

            // remove the name if it is in the header
            otherAttendeeNameView.setVisibility(View.GONE);
        } else {
            // set the name in the other field
            otherAttendeeNameView.setText(userName);
        }

        // analytics
        ProductBase.getInstance().getAnalytics().logEvent(new ScreenEvent("DirectMessageConversation_F/" + userName));

        // send a message kickoff if there is one
        Nav nav = getNavigation();
        // A kickoff message in the Nav is sent as soon as state is restored, and only once for
        // the same fragment arguments.
        if(nav != null) {
            String message = nav.getMessage();
            Bundle args = getArguments();
            if(!TextUtils.isEmpty(message) && (args == null || !args.getBoolean(ARG_KICKOFF_SENT))) {
                sendMessage(message);
                if(args != null) {
                    args.putBoolean(ARG_KICKOFF_SENT, true);
                }
            }
        }
    }
}
