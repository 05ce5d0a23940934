/*
 * Drives the attendee screens from start to finish against the event server that AppDriver starts
 * before each test and stops after it. The one test first checks the logged-out prompt. It then
 * logs in through the list's own button and dialog instead of the shared LoginTest helper, and
 * reopens the list until the downloaded attendees show. Finally it checks the second route's
 * fuller entries.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Attendees (/attendees, /attendee_list): logged out, the list asks for a login, its button opens the
 * login dialog; after login the
 * app downloads the attendee database of the event server and lists its attendees.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    /**
     * Replaced by startServer before every test, so each test drives its own app and server.
     */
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
    public void theAttendeeListAsksForALoginThenListsTheSampleAttendees() {
        app.launch(DualPanelActivity.class);

        app.open("/attendees");
        String loggedOut = app.screenText();
        assertTrue(loggedOut, loggedOut.contains(LocalizedStrings.getAttendeeLoginButtonTitle()));
        // While logged out, no attendee name may show, so the later match proves the login brought
        // the list.
        assertFalse(loggedOut, loggedOut.contains("Ben Ortiz"));

        // the list's login button opens the login dialog
        app.top().findViewById(R.id.btn_utility).performClick();
        // Gives the click time to raise the dialog before getLatestDialog reads it; read too
        // early, it could be null or an older dialog.
        app.settle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.til_username)).getEditText().setText("ada.keller@example.org");
        ((TextInputLayout) dialog.findViewById(R.id.til_password)).getEditText().setText("demo2026");
        dialog.findViewById(R.id.login).performClick();
        // the login's profile update downloads the attendee database: the list is opened again until Ben shows
        String screen = app.openUntilShown("/attendees", "Ben Ortiz");
        assertTrue(screen, screen.contains("Ben Ortiz"));
        assertTrue(screen, screen.contains("Chloe Nguyen"));
        assertFalse(screen, screen.contains("Booth Staff"));

        // The second route's screen is checked for a role and company line, which the first list
        // is not checked for.
        app.open("/attendee_list");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Data engineer, Lumen Data"));
    }
}
