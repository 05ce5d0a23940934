/*
 * Sets up a bottom bar with email and direct-message actions for the attendee being viewed, and
 * routes each tap through checks before anything is sent. On construction and again after every
 * clearSections, startAttendeeSync leaves the bar alone when the viewed attendee is the signed-in
 * one, and otherwise adds one item for each enabled channel. The email item runs sendEmail, which
 * checks the sender's email, then the receiver's email, then the receiver's opt-in, before
 * showMessagePopup opens a compose dialog. That dialog's send button calls sendMessage, which
 * validates the body, shows a spinner and passes the text to AttendeeMessagingApi, whose callback
 * ends in onEmailSent.
 */
package com.selbero.azimov.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.R;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.fragments.DirectMessageConversationFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;

/**
 * Section controller for managing attendee messaging
 */
public class AttendeeMessageController extends SectionManager {

    /**
     * Taken from the host in the constructor; it holds the action items and also serves as the
     * anchor for the feedback snackbars.
     */
    private BottomBarView bottomBar;

    public AttendeeMessageController(
            DetailsCallbacks host,
            DetailProvider user) {
        super(host, user);

        // Must be assigned before startAttendeeSync runs, because that method writes items into
        // this bar.
        bottomBar = host.getBottomBar();

        startAttendeeSync();
    }

    /**
     * Runs from the dialog's show listener, because an AlertDialog's buttons only exist once it is
     * shown. Replacing the positive button's click listener keeps the dialog open on a tap, so an
     * empty body can be flagged instead of the dialog closing.
     */
    private void bindSendButton(
            final AlertDialog alertDialog,
            final View contentView,
            DialogInterface dialog) {

        Button btSend = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btSend.setOnClickListener(view -> sendMessage(contentView, alertDialog, view));
    }

    /**
     * The spinner is dismissed in both outcomes, but the compose dialog closes only on success, so
     * after a failure the typed text stays and the user can retry.
     */
    private static void onEmailSent(ProgressDialog progressDialog, AlertDialog alertDialog, Boolean aBoolean) {
        progressDialog.dismiss();

        if (aBoolean) {
            alertDialog.dismiss();

            MessageFactory.createToast()
                    .setTextRes(R.string.attendee_email_sent_success)
                    .show();
        } else {
            MessageFactory.createToast()
                    .setTextRes(R.string.attendee_email_sent_failed)
                    .show();
        }
    }

    /**
     * Opens the signed-in attendee's own profile for editing, using AttendeeApi's attendee id
     * rather than the viewed user.
     */
    private static void showSettings(DialogInterface dialogInterface,
                                     int which) {
        long eid = AttendeeApi.getInstance().getAttendeeId();
        EventAttendee.openAttendee(eid);
    }

    private void sendMessage(
            View contentView,
            AlertDialog alertDialog,
            View view) {
        // When requireInternet returns false, nothing is sent and the compose dialog stays open.
        if (!ApiAuth.requireInternet()) {
            return;
        }

        TextView bodyView = (TextView) contentView.findViewById(R.id.message_body);
        String body = bodyView.getText().toString().trim();

        // The body is trimmed first, so text made only of spaces counts as empty and shows the
        // mandatory error on the field; the subject may be empty.
        if (TextUtils.isEmpty(body)) {
            bodyView.setError(context.getString(R.string.attendee_email_body_mandatory));
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.attendee_email_sending));
        // Not cancelable, so the spinner stays up while the request runs; onEmailSent is the only
        // place that dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        TextView subjectView = (TextView) contentView.findViewById(R.id.message_subject);
        String subject = subjectView.getText().toString().trim();

        // The message is addressed to the viewed user's id, and the Boolean result is handed to
        // onEmailSent.
        AttendeeMessagingApi.getInstance().sendEmail(user.getId(),
                subject,
                body,
                aBoolean -> onEmailSent(progressDialog, alertDialog, aBoolean)
        );
    }

    /**
     * On your own profile the ids match and the method returns with the bar untouched. If only
     * email is available, exactly one item is added.
     */
    private void startAttendeeSync() {
        if (getAttendee().getId() == AttendeeApi.getInstance().getAttendeeId())
            return;

        boolean emailController = queryItems();
        boolean attendeeController = loadUser();

        // When neither channel is available, the bar is neither shown nor cleared.
        if (!emailController && !attendeeController) return;

        host.showBottomBar(true);
        // The bar is emptied first because this method runs again from clearSections; without
        // this, items would pile up.
        bottomBar.removeAllBarViews();
        bottomBar.applyColors();

        if (emailController) {
            String label = context.getString(R.string.email);
            new BottomBarItem.Builder(label, null)
                    .setClickAction(() -> sendEmail())
                    .setBottomBar(bottomBar)
                    .build();
        }

        if (attendeeController) {
            String label = context.getString(R.string.bottom_direct_message);
            new BottomBarItem.Builder(label, null)
                    .setClickAction(() -> sendDirectMessage())
                    .setBottomBar(bottomBar)
                    .build();
        }

        host.showBottomBar(true);
    }

    /**
     * Gates the direct-message item: instant messages must be both sendable and allowed.
     */
    private boolean loadUser() {
        return AttendeeMessagingApi.canSendInstant(context) &&
                AttendeeMessagingApi.isInstantAllowed();
    }

    /**
     * Gates the email item: the same two kinds of check, but for email, and both take the context.
     */
    private boolean queryItems() {
        return AttendeeMessagingApi.canSendEmail(context) &&
                AttendeeMessagingApi.isEmailAllowed(context);
    }

    @Override
    protected CursorMapper createSectionFactory() {
        return ProductBase.getInstance().getSessionAdapter(user, host);
    }

    @Override
    public void clearSections() {
        // The bar is rebuilt after the base class clears its sections.
        super.clearSections();

        startAttendeeSync();
    }

    /**
     * Assumes the detail user is always an EventAttendee; any other DetailProvider throws
     * ClassCastException.
     */
    private EventAttendee getAttendee() {
        return (EventAttendee) this.user;
    }

    /**
     * Decides whether a sender with no email gets an Edit prompt. The user must be an attendee
     * according to AttendeeApi, and AppConfig must enable profile editing.
     */
    private boolean isEmailPermitted() {
        return AttendeeApi.getInstance().isAttendee(user) &&
                AppConfig.isAttendeesEnableProfileEditing();
    }

    private void showMessagePopup() {
        // The inflated layout provides the message_subject and message_body fields that
        // sendMessage reads.
        final View view = View.inflate(getActivity(), R.layout.message_popup, null);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(context.getString(
                        R.string.attendee_email_popup_title,
                        user.getDisplayName()
                ))
                .setView(view)
                .setNegativeButton(
                        R.string.cancel,
                        null
                )
                .setPositiveButton(R.string.message_popup_send,
                        null
                )
                .create();

        // The positive button is created with a null listener; the real listener is attached here
        // on show, and it is registered before show() is called.
        alertDialog.setOnShowListener(dialog -> bindSendButton(alertDialog, view, dialog));

        alertDialog.show();
    }

    private void sendDirectMessage() {
        // The receiver's opt-out is checked first; the snackbar names that receiver.
        if (!AttendeeMessagingApi.allowsInstantIn(getAttendee())) {
            MessageFactory.forView(bottomBar)
                    .setMessage(
                            context.getString(R.string.attendee_direct_message_receiver_opted_out, this.user.getDisplayName())).show();
        } else {
            //Attendee can send direct message
            DirectMessageConversationFragment.openConversation(this.user.getId());
        }
    }

    private void sendEmail() {
        // The sender's missing email is reported only when stored credentials exist. For example,
        // a sender with no email and no credentials falls through to the receiver checks.
        if (!AttendeeMessagingApi.getInstance().hasEmail(context) && AttendeeApi.getInstance().hasStoredCredentials(context)) {
            //Sender does not have email
            if (isEmailPermitted()) {
                // Offers an Edit button that leads to showSettings.
                new AlertDialog.Builder(getActivity())
                        .setMessage(context.getString(R.string.attendee_email_sender_no_email_edit))
                        .setNegativeButton(
                                R.string.cancel,
                                null)
                        .setPositiveButton(
                                LocalizedStrings.getEditButtonText(),
                                (dialogInterface, which) ->
                                    showSettings(dialogInterface, which)
                        )
                        .create()
                        .show();
            } else {
                // When editing is not permitted, the user is only told that their email is
                // missing.
                MessageFactory.forView(bottomBar)
                        .setMessage(context.getString(R.string.attendee_email_sender_no_email)).show();
            }

        } else if (!AttendeeMessagingApi.hasEmailIn(context, getAttendee())) {
            //Receiver does not have email
            MessageFactory.forView(bottomBar)
                    .setMessage(
                            context.getString(R.string.attendee_email_receiver_no_email, this.user.getDisplayName())).show();
        } else if (AttendeeMessagingApi.allowsEmailIn(context, getAttendee())) {
            //Attendee can send email
            showMessagePopup();
        } else {
            MessageFactory.forView(bottomBar)
                    .setMessage(
                            context.getString(R.string.attendee_email_receiver_opted_out, this.user.getDisplayName())).show();
        }
    }
}
