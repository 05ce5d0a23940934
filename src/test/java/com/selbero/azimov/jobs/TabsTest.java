/*
 * Opens /tabs and reads the whole screen once to check the tab titles and the content of two
 * pages.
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

/** Tabs (/tabs): the tabs of the sample event's /tabs screen row, each showing its route
 * (the pager lays out the page beside the selected one too). */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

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
    public void tabsShowTheirTitlesAndTheSelectedTabsScreen() {
        app.launch(DualPanelActivity.class);
        app.open("/tabs");
        String tabs = app.screenText();
        // The two titles must appear next to each other, in this order and separated by newlines
        // in the screen text. The session name and the venue name come from the two pages the
        // pager lays out.
        assertTrue(tabs, tabs.contains("Programme\nRooms\n") && tabs.contains("Opening keynote")
                && tabs.contains("Demo Congress Centre"));
    }
}
