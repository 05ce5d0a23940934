package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Polls (/sessions_with_polls): after login, the sessions the event server holds open polls for (v1/poll/object), and only those. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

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
    public void theSessionsWithOpenPollsAreListed() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/sessions_with_polls");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Opening keynote"));
        assertTrue(screen, !screen.contains("Offline-first Android apps"));
    }
}
