package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Beacons (/beacon_debug): the debug screen shows that it waits for beacon events (no radio on this host). */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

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
    public void beaconDebugWaitsForBeaconEvents() {
        app.launch(DualPanelActivity.class);
        app.open("/beacon_debug");

        String screen = app.screenText();
        assertTrue(screen, app.top() instanceof DualPanelActivity);
        assertTrue(screen, screen.contains("Waiting for beacon events"));
    }
}
