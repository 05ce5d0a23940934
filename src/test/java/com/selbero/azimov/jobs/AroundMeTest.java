/*
 * Opens /around_me from the main screen and expects the empty-venue title, since no beacon can be
 * found on this host.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Around me (/around_me): with no beacon in range (no radio on this host) it says so. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {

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
    public void aroundMeSaysNoBeaconIsInRange() {
        app.launch(DualPanelActivity.class);

        app.open("/around_me");
        String screen = app.screenText();
        // The expected title is read from the shown activity's resources, so it matches the
        // language the app is using.
        assertTrue(screen, screen.contains(app.top().getString(R.string.around_me_venue_empty_title)));
    }
}
