/*
 * Opens the event list from the main screen with the legacy picker setting turned on, and checks
 * what it shows from the server's catalogue. The first test only needs MultiEventActivity with one
 * catalogue event listed. The second also turns on the sort tabs and compares the order of events
 * on each tab's page. The h1600dp qualifier gives a tall screen, so more list rows are on screen
 * for screenText.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventActivity;
import com.selbero.azimov.multievent.MultiEventLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The legacy multi-event picker (CONFIG_multi_event_use_legacy): MultiEventActivity and its tabs list the catalogue. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class LegacyPickerTest {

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
    public void theLegacyPickerListsTheCatalogue() {
        Activity main = app.launch(DualPanelActivity.class);
        // The setting is set before openEventList, so the launcher opens the legacy
        // MultiEventActivity.
        app.setEventSetting("ANDROID_CONFIG_multi_event_use_legacy", "true");
        new MultiEventLauncher(main).openEventList();
        // Five seconds cover loading the catalogue from the server.
        app.settle(5000);
        String screen = app.screenText();
        assertTrue(screen, app.top() instanceof MultiEventActivity);
        assertTrue(screen, screen.contains("Developer Days 2026"));
    }

    @Test
    public void withTheSortTabsTheAllTabListsTheCatalogue() {
        // the Distance page beside Date builds and connects its location client once the device has granted the location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = app.launch(DualPanelActivity.class);
        app.setEventSetting("ANDROID_CONFIG_multi_event_use_legacy", "true");
        app.setEventSetting("ANDROID_CONFIG_multi_event_show_sorts", "true");
        new MultiEventLauncher(main).openEventList();
        app.settle(5000);
        // the tabs, and beside All the Date tab's page is made and loaded (each sort tab gets its sort)
        String screen = app.screenText();
        // The three sort tab titles must appear one per line, in this order.
        assertTrue(screen, screen.contains("Date\nDistance\nAlphabetical"));
        assertTrue(screen, screen.contains("Demo Conference 2025") && screen.contains("Data Summit 2027"));

        app.tapText("Date");
        String page = app.shownPageText(R.id.view_pager);
        // In the regex, each event is a title line followed by one more line. The [^D]* runs
        // forbid any other capital D on the page, so these two must be the only D entries and must
        // come in date order.
        assertTrue(page, page.matches("(?s)[^D]*Developer Days 2026\n[^\n]*\nData Summit 2027\n[^\n]*\n[^D]*"));
        app.tapText("Alphabetical");
        page = app.shownPageText(R.id.view_pager);
        // Alphabetical order for the four D titles: Data Summit 2027, Demo Conference 2025, Demo
        // Conference 2026, Developer Days 2026. Each is followed by its second line.
        assertTrue(page, page.matches("(?s)[^D]*Data Summit 2027\n[^\n]*\nDemo Conference 2025\n[^\n]*\n"
                + "Demo Conference 2026\n[^\n]*\nDeveloper Days 2026\n[^\n]*\n[^D]*"));
        // this host has no Play services app: the client's connection fails, so the page waits for a location
        app.tapText("Distance");
        page = app.shownPageText(R.id.view_pager);
        assertTrue(page, page.contains("Finding your location...") && !page.contains("Developer Days 2026"));
    }
}
