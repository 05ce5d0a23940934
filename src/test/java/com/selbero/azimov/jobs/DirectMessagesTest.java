/*
 * Logs in, waits for the synced inbox and answers the received message twice. The first reply is
 * typed in the conversation and the second as if typed in the notification's reply field. Both
 * must show in the conversation without the pending label, which shows that the message sync sent
 * them. The notification reply is built with RemoteInput and started against Loader, as the system
 * would start it.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Direct messages (/inbox, /messages): after login the inbox lists Ben's message to Ada; her reply,
 * typed in the conversation, is sent through the message sync and shows without its pending mark;
 * so is a reply typed into the message notification (RemoteInput "extra_voice_reply", read by Loader).
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void repliesAreSentAndShowInTheConversation() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        // the login's user data sync brings Ben's message: the inbox is opened again until it shows
        String inbox = app.openUntilShown("/inbox", "Ben Ortiz");
        assertTrue(inbox, inbox.contains("Ben Ortiz"));
        assertTrue(inbox, inbox.contains("Hi Ada, shall we meet at the exhibition after the keynote?"));

        app.tapText("Ben Ortiz");
        Activity shown = app.top();
        EditText field = shown.findViewById(R.id.edit_text_message);
        // The pending label marks a message the server has not yet taken; its absence after
        // settling means the send went through.
        String pending = RuntimeEnvironment.getApplication().getString(R.string.attendee_direct_message_pending);

        // an empty message is not sent: the field gets the code's message
        shown.findViewById(R.id.btn_send).performClick();
        // Compared through String.valueOf, so a missing error becomes the text null and fails.
        assertTrue(String.valueOf(field.getError()), String.valueOf(field.getError())
                .equals(RuntimeEnvironment.getApplication().getString(R.string.attendee_direct_message_mandatory)));

        field.setText("See you at the keynote!");
        shown.findViewById(R.id.btn_send).performClick();
        // Four seconds let the sync send the reply and the conversation refresh.
        app.settle(4000);
        String conversation = app.screenText();
        assertTrue(conversation, conversation.contains("See you at the keynote!"));
        assertFalse(conversation, conversation.contains(pending));

        // the user answers in the notification's reply field: the system opens the launcher with the typed text
        Intent reply = new Intent(Intent.ACTION_VIEW, Uri.parse("azimov:///messages?serial=2"))
                .setClass(RuntimeEnvironment.getApplication(), Loader.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle typed = new Bundle();
        typed.putCharSequence("extra_voice_reply", "On my way!");
        // addResultsToIntent stores the typed text in the intent under the extra_voice_reply key,
        // where RemoteInput.getResultsFromIntent reads it back.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("extra_voice_reply").build()}, reply, typed);
        // Started from the application context, which is why the new-task flag was added to the
        // intent.
        RuntimeEnvironment.getApplication().startActivity(reply);
        // Six seconds cover the launcher's handling, the sync and the conversation's refresh.
        app.settle(6000);

        String replied = app.screenText();
        assertTrue(replied, replied.contains("On my way!"));
        assertFalse(replied, replied.contains(pending));
    }
}
