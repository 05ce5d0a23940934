/*
 * Opens the multi-event picker from the main DualPanelActivity through MultiEventLauncher. It
 * checks that the top activity becomes MEGActivity and lists a known guide from the catalogue.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.multievent.MultiEventLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Multi-event picker (MEGActivity): the catalogue of guides from v1/admin/info/cluster/guides. */
// a tall phone, so the catalogue list shows more than its first card
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class MultiEventTest {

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
    public void pickerListsTheCataloguesGuides() {
        Activity main = app.launch(DualPanelActivity.class);
        // as the Loader and the drawer's event switch do
        new MultiEventLauncher(main).openEventList();
        // The catalogue loads after the picker opens, so the screen is read only after this wait.
        app.settle(5000);

        String screen = app.screenText();
        // The top activity must be the picker, not main, for the text check that follows to mean
        // the catalogue was shown.
        assertTrue(screen, app.top() instanceof MEGActivity);
        assertTrue(screen, screen.contains("Developer Days 2026"));
    }
}
