/*
 * Logs in as the sample user and waits for Ben Ortiz to appear in /attendees. It then taps him and
 * checks that the screen shows his name, Lumen Data and the SQLite tag.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendee detail (/attendee/N): an attendee tapped in the list shows their profile. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailTest {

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
    public void anAttendeeTappedInTheListShowsTheirProfile() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        // the login's profile update downloads the attendee database: the list is opened again until Ben shows
        app.openUntilShown("/attendees", "Ben Ortiz");

        // The name alone could also match the list, so the Lumen Data and SQLite checks are what
        // confirm that the profile is shown.
        app.tap("Ben Ortiz");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Ben Ortiz"));
        assertTrue(screen, screen.contains("Lumen Data"));
        // the tags Ben chose (the attendee database's attendee_tag_links)
        assertTrue(screen, screen.contains("SQLite"));
    }
}
