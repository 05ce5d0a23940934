/*
 * Opens the schedule, taps the opening keynote and checks that its detail page has replaced the
 * list. The title, start time, room, description and linked speaker must show. Another session's
 * title from the list must be gone.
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

/** Details: tapping a session in the schedule opens its detail page with its rows. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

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
    public void aSessionTappedInTheScheduleShowsItsNameTimeVenueAndSpeaker() {
        app.launch(DualPanelActivity.class);
        app.open("/schedule");

        // tap finds the row by its text, so the keynote must already be on screen in the schedule.
        app.tap("Opening keynote");
        String detail = app.screenText();
        // the header, the time and place row, the description and the linked speaker
        assertTrue(detail, detail.contains("Opening keynote"));
        assertTrue(detail, detail.contains("7:00 AM"));
        assertTrue(detail, detail.contains("Hall A"));
        assertTrue(detail, detail.contains("The organisers open the conference."));
        assertTrue(detail, detail.contains("Chloe Martin"));
        // the schedule list is not what shows any more
        assertTrue(detail, !detail.contains("Offline-first Android apps"));
    }
}
