package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.data.Event;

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

        app.open("/events");
        String events = app.screenText();
        assertTrue(events, events.contains("SQLite in practice"));
        assertTrue(events, events.contains("Schemas that last"));
    }

    @Test
    public void sessionsOverlapOnlyWhenTheirTimesMeet() {
        app.launch(DualPanelActivity.class);
        app.open("/schedule");

        // the keynote (07:00-08:00) ends before the Android session (08:30-09:15) starts
        Event keynote = new Event(1);
        Event android = new Event(2);
        keynote.getStart();
        android.getStart();
        assertFalse(android.overlapsWith(keynote));
        assertFalse(keynote.overlapsWith(android));

        // the two clinics of the next day start at the same time
        Event migrations = new Event(43);
        Event tuning = new Event(44);
        migrations.getStart();
        tuning.getStart();
        assertTrue(migrations.overlapsWith(tuning));
    }
}
