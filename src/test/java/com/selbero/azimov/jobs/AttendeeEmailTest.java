/*
 * Logs in, opens Ben's profile and sends an e-mail through the form, then opens his conversation
 * and checks that Chloe's profile refuses e-mail. Every wait is bounded: openProfile repeats the
 * list until the name shows, and the sent toast is polled for up to 20 seconds.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages from a profile (menu/AttendeeMessageController): after login Ben's profile offers Email
 * and Message; an empty e-mail gets the form's message, a typed one is sent to v1/message/email and
 * thanked for; Message opens the conversation; Chloe, who takes no e-mail, gets the opted-out message.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeeEmailTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Opens the attendee list until it shows the person (the login's sync brings it), then the profile. */
    private void openProfile(String name) {
        app.openUntilShown("/attendees", name);
        app.tap(name);
    }

    @Test
    public void anEmailIsSentFromAProfile() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        openProfile("Ben Ortiz");

        app.tap(context.getString(R.string.email));
        // The Email tap is expected to show the form as the newest dialog; the cast fails the test
        // if it does not.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText body = form.findViewById(R.id.message_body);
        // Sending with the body still empty must set the mandatory error on the body field.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing error into the text null, so the assertion fails instead
        // of throwing.
        assertEquals(context.getString(R.string.attendee_email_body_mandatory), String.valueOf(body.getError()));

        ((EditText) form.findViewById(R.id.message_subject)).setText("Slides");
        body.setText("Could you send me your slides?");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String sent = context.getString(R.string.attendee_email_sent_success);
        // The send is not immediate, so the toast is polled until it shows or 20000 ms pass; the
        // assert after the loop reports a timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!sent.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            app.settle(200);
        }
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        // A successful send must also close the form.
        assertFalse(form.isShowing());

        // Message is tapped on Ben's profile, which is still shown after the form closed.
        app.tap(context.getString(R.string.bottom_direct_message));
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Hi Ada, shall we meet at the exhibition after the keynote?"));

        openProfile("Chloe Nguyen");
        app.tap(context.getString(R.string.email));
        screen = app.screenText();
        // The opted-out text is formatted with the receiver's name, the way the app fills it in.
        assertTrue(screen, screen.contains(context.getString(R.string.attendee_email_receiver_opted_out, "Chloe Nguyen")));
    }
}
