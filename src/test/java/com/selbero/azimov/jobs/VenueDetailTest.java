/*
 * Opens the page of venue 2 and checks that it lists the sessions held there, with a time, while
 * leaving out a session held in another room.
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

/** Details: a venue's page (/venue/2, Hall A) shows the sessions held there, by name and time. */
@RunWith(RobolectricTestRunner.class)
public class VenueDetailTest {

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
    public void aVenueListsItsSessionsByName() {
        app.launch(DualPanelActivity.class);
        app.open("/venue/2");

        String detail = app.screenText();
        assertTrue(detail, detail.contains("Opening keynote"));
        // The time is matched as formatted text, so a change of time format or locale breaks this
        // check.
        assertTrue(detail, detail.contains("2:00 PM"));
        assertTrue(detail, detail.contains("Closing panel"));
        // a session of another room is not listed
        assertTrue(detail, !detail.contains("SQLite in practice"));
    }
}
