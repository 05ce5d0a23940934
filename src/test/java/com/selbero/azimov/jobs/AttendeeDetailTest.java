package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Details: after login, an attendee tapped in the attendee list opens their detail page. */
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
    public void theUsersOwnEntryTappedInTheListShowsTheirNameAndTitle() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/attendees");

        // the user's own entry: its picture comes from the user's profile
        app.tap("Ada Keller");
        String detail = app.screenText();
        assertTrue(detail, detail.contains("Ada Keller"));
        assertTrue(detail, detail.contains("CTO, Northwind Labs"));
        assertFalse(detail, detail.contains("Ben Ortiz"));
    }
}
