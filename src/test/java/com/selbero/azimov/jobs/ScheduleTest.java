/*
 * Opens the schedule and the events list in turn and checks sample session titles in each screen's
 * text. The schedule is also checked for the absence of the no_time placeholder.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Schedule and sessions: /schedule and /events list the sample sessions with their times. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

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
    public void scheduleAndEventsListTheSessionsWithTheirTimes() {
        app.launch(DualPanelActivity.class);

        app.open("/schedule");
        String schedule = app.screenText();
        assertTrue(schedule, schedule.contains("Opening keynote"));
        assertTrue(schedule, schedule.contains("Offline-first Android apps"));
        // each row's time comes from the event's hydrator query; a broken query shows "No time"
        assertFalse(schedule, schedule.contains(RuntimeEnvironment.getApplication().getString(R.string.no_time)));

        // The same launched activity opens /events without a relaunch, and its list must show two
        // more sample sessions.
        app.open("/events");
        String events = app.screenText();
        assertTrue(events, events.contains("SQLite in practice"));
        assertTrue(events, events.contains("Schemas that last"));
    }
}
