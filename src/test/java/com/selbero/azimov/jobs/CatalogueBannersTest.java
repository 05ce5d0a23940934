/*
 * Switches the event to the legacy multi-event picker, opens the event list from the main activity
 * and checks that a banner picture shows in it. The class runs on a screen 1600dp high, set by its
 * Config qualifier.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.multievent.MultiEventLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The catalogue's banners (v1/static/banners_cid_<cid>.json) head the legacy multi-event picker's
 * list, their picture (80x60) served by the event server.
 */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class CatalogueBannersTest {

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
    public void theLegacyPickerShowsTheCatalogueBanner() {
        Activity main = app.launch(DualPanelActivity.class);
        // Set before the list is opened, so the launcher reads the legacy choice when it opens the
        // picker.
        app.setEventSetting("ANDROID_CONFIG_multi_event_use_legacy", "true");
        new MultiEventLauncher(main).openEventList();
        // Five seconds let the catalogue and its picture load before the screen is read.
        app.settle(5000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("[image 80x60]"));
    }
}
