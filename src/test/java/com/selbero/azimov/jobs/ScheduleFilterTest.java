/*
 * Opens the schedule and taps the filter toggle by its upper-cased filters_off label. It then
 * picks the Mobile category in the panel and checks that only that track's session remains. Once
 * the filter is active, a Clear option appears and the toggle shows its filters_on label.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Schedule filter: the schedule's filter button opens the filter panel; one category leaves only its sessions. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFilterTest {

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
    public void pickingOneCategoryShowsOnlyItsSessions() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        app.open("/schedule");

        // the schedule's action bar offers the filter; tapping it slides the filter panel open
        app.tapText(context.getString(R.string.filters_off).toUpperCase());
        String panel = app.screenText();
        // Keynotes shows the panel lists the categories before one is picked.
        assertTrue(panel, panel.contains("Keynotes"));

        // the Mobile track holds one session of the sample event
        app.tapText("Mobile");
        String schedule = app.screenText();
        assertTrue(schedule, schedule.contains("Offline-first Android apps"));
        // The Clear label appears only once a filter is active.
        assertTrue(schedule, schedule.contains(context.getString(R.string.clear)));
        // Each of the other sample sessions is asserted absent, so a filter that hides only some
        // of them still fails.
        assertFalse(schedule, schedule.contains("Opening keynote"));
        assertFalse(schedule, schedule.contains("SQLite in practice"));
        assertFalse(schedule, schedule.contains("Closing panel"));
        // The toggle's label has switched from filters_off to filters_on, compared in upper case
        // like the first tap.
        assertTrue(schedule, schedule.contains(context.getString(R.string.filters_on).toUpperCase()));
    }
}
