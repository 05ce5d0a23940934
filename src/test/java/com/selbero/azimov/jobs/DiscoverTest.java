/*
 * Checks the discover screen: it opens /discover, expects two session tiles in the screen text,
 * then taps one tile and expects that session's description on the screen that opens. AppDriver
 * starts the server before each test and stops it after.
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

/** Discover (/discover): the event's discover tiles; a tile opens what it shows. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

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
    public void discoverShowsTheTilesAndATileOpensItsSession() {
        app.launch(DualPanelActivity.class);

        app.open("/discover");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Opening keynote"));
        assertTrue(screen, screen.contains("SQLite in practice"));

        // The screen text is read again after the tap, so the assertion sees the page the tile
        // opened rather than the tile list.
        app.tap("SQLite in practice");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Migrations, indexes and incremental updates."));
    }
}
