/*
 * Launches the app twice through AppDriver against a fresh server per test. The first launch must
 * begin at the loader with the 60x100 picture and reach DualPanelActivity with no input. The
 * second launch comes within the interval and must go straight to DualPanelActivity without the
 * picture.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's interstitial: the sample event's picture (60x100, the setting INFO_interstitial_picture_tall)
 * shows before the main screen, closes by its own timer, and not again at a start within
 * INFO_interstitial_interval_hours.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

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
    public void theStartShowsTheInterstitialOncePerInterval() {
        String first = app.launchUntilShown("[image 60x100]", DualPanelActivity.class);
        assertTrue(first, first.startsWith("[Loader]") && first.contains("[image 60x100]"));
        // Waiting four seconds lets the picture's own timer close it, so the main screen is
        // reached without any tap.
        app.settle(4000);
        assertTrue(app.screenText(), app.top() instanceof DualPanelActivity);

        // This second launch keeps the first launch's app state, so the interval since the picture
        // was shown has not passed yet.
        String again = app.launchUntilShown("[image 60x100]", DualPanelActivity.class);
        assertFalse(again, again.contains("[image 60x100]"));
        assertTrue(again, again.startsWith("[DualPanelActivity]"));
    }
}
