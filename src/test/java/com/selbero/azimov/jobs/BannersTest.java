/*
 * Opens the session categories and waits for a banner picture, which the driver's screen text
 * renders as an image placeholder with its size. Waiting is needed because the banner may first
 * appear at a later turn of the rotation, not when the screen opens.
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

/**
 * Banners: BannerController shows the sample event's advertising_banners row linked to the session
 * categories (/event_category), its picture (80x60) served by the event server.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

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
    public void theCategoriesShowTheirBanner() {
        app.launch(DualPanelActivity.class);
        app.open("/event_category");
        // the rotation shows the first banner at once, or at its next turn (info_banner_ad_duration_secs)
        for (int i = 0; i < 15 && !app.screenText().contains("[image 80x60]"); i++) {
            // At most 15 waits of one second each; the loop ends as soon as the placeholder shows.
            app.settle(1000);
        }
        // Read again after the loop so the assertion message holds what the screen showed when
        // waiting stopped.
        String shown = app.screenText();
        assertTrue(shown, shown.contains("[image 80x60]"));
    }
}
