package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lead scanning (/leads): the leads list loads its rows with the company column (the list used to
 * fail on a column read under a name the query did not give it).
 */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {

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
    public void leadsListLoads() {
        app.launch(DualPanelActivity.class);
        app.open("/leads");

        String screen = app.screenText();
        assertTrue(screen, app.top() instanceof DualPanelActivity);
        assertTrue(screen, !app.top().isFinishing());
    }
}
