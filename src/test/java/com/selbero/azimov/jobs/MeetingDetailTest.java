/*
 * Logs the sample user in through AppDriver and waits for the background meetings sync to make
 * meeting 1 openable. The meeting's name, description, organizer and participants must then show.
 * A ProfileChangedEvent posted on EventHub while the meeting is open must leave it on screen.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.services.AttendeeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A meeting's detail (/meeting/1): after login the proxy's meetings (proxy/v1/meetings) are synced
 * into the user's data (ApiSyncService, MeetingsRequestProvider, ScheduleParser), and the meeting
 * shows its name, description, organizer and participants.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailTest {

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
    public void theUsersMeetingFromTheProxyShowsItsDetail() {
        app.launch(DualPanelActivity.class);
        // app.login, unlike LoginTest.login, goes through AppDriver's own login.
        app.login("ada.keller@example.org", "demo2026");

        // the meetings sync runs in the background after the login: open the meeting once it is in
        String screen = app.openUntilShown("/meeting/1", "Offline sync roadmap");
        assertTrue(screen, screen.contains("Offline sync roadmap"));
        assertTrue(screen, screen.contains("Ben shows Ada the sync layer of Lumen Data."));
        assertTrue(screen, screen.contains("Ben Ortiz, Data engineer - Lumen Data"));
        assertTrue(screen, screen.contains("Ada Keller, CTO - Northwind Labs"));

        // the profile's sync may end while the meeting, opened by its link (no serial), is shown
        EventHub.post(new AttendeeApi.ProfileChangedEvent());
        app.settle(500);
        // After half a second for the event to be handled, the meeting's name must still be on
        // screen.
        assertTrue(app.screenText().contains("Offline sync roadmap"));
    }
}
