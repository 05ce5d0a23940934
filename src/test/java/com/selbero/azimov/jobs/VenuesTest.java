/*
 * Opens /venues and then /venue_category over the launched DualPanelActivity, and checks each
 * screen for the sample venue name and for the Rooms category.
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

/** Venues: the venue list and the venue categories. */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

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
    public void venuesListTheSampleVenueAndItsCategory() {
        app.launch(DualPanelActivity.class);

        app.open("/venues");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Demo Congress Centre"));

        // The category screen is opened straight from its route, without going through the venue
        // list.
        app.open("/venue_category");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Rooms"));
    }
}
