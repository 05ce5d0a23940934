package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search: a query given to /search shows the matching sessions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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
    public void searchFindsTheSampleSessionByName() {
        app.launch(DualPanelActivity.class);

        app.open("/search?search_query=Opening");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Opening keynote"));
    }
}
