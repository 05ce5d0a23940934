/*
 * Opens the two index screens and checks their text for sample entries. /event_types must list one
 * speaker and one exhibitor by name, and /index_category must list the two category names.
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

/** Speakers and exhibitors ("indexes"): the list of every index, and the list of their categories. */
@RunWith(RobolectricTestRunner.class)
public class IndexesTest {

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
    public void indexesListTheSampleSpeakersAndExhibitors() {
        app.launch(DualPanelActivity.class);

        // This route shows the list of every index, speakers and exhibitors together.
        app.open("/event_types");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Ada Keller"));
        assertTrue(screen, screen.contains("Lumen Data"));

        // This route lists the categories rather than their members, so the category names are
        // what it shows.
        app.open("/index_category");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Speakers"));
        assertTrue(screen, screen.contains("Exhibitors"));
    }
}
