/*
 * Checks the whole start: launching DualPanelActivity must land on the main screen showing the
 * Schedule item and the sample event's opening keynote. Each test gets a fresh AppDriver, which is
 * stopped after it.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: Controller, Loader (terms, event database download), the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void startShowsTheDefaultMenuItemOfTheDownloadedEvent() {
        Activity main = app.launch(DualPanelActivity.class);

        String screen = app.screenText();
        // Each assertion carries the screen text as its message, so a failure shows what was on
        // screen.
        assertTrue(screen, main instanceof DualPanelActivity);
        assertTrue(screen, screen.contains("Schedule"));
        assertTrue(screen, screen.contains("Opening keynote"));
    }
}
