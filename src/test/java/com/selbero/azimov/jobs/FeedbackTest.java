/*
 * Logs the sample user in and expects /feedback to list the session to rate once the login's
 * feedback sync has run.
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

/** Feedback (/feedback): after login the feedback sync brings the session the user is asked to rate. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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
    public void theSessionToRateIsPendingAfterLogin() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        // openUntilShown reopens /feedback until the title appears, because the sync answers some
        // time after login. The text it returns is what the assertion checks.
        String screen = app.openUntilShown("/feedback", "Opening keynote");
        assertTrue(screen, screen.contains("Opening keynote"));
    }
}
