/*
 * Runs with a 1600dp-high screen configuration and logs in the sample exhibitor, first checking
 * that the lead items are absent. It then turns on the attendee opt-in in settings and polls the
 * menu until the role items arrive. Finally it walks both categories of the attendees index, going
 * back between them and reopening the screen.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The menu follows the user's roles (navigation_roles): the sample exhibitor, hidden from the
 * attendee list, gets her lead items once she shows herself in it (/settings); the attendees
 * screen, then an index of two categories, opens one category after the other.
 */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class RolesMenuTest {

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
    public void theListedExhibitorGetsHerRoleItems() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "booth@example.org", "demo2026");
        // Precondition: before the opt-in, the role item must not be in the menu.
        assertFalse(app.menuText().contains("Lead scanner"));

        app.open("/settings");
        app.tapText(LocalizedStrings.getAttendeeOptInText());
        // the opt-in's profile update brings her role items and the attendee database in the
        // background: the menu and the attendees screen are opened again until they show (bounded)
        String menu = app.menuText();
        // Polls for up to 45 seconds, re-reading menuText after each 500 ms settle. On timeout the
        // loop just ends, and the assertion below reports the last menu text it read.
        for (long end = System.currentTimeMillis() + 45000; !menu.contains("Lead scanner") && System.currentTimeMillis() < end; menu = app.menuText()) {
            app.settle(500);
        }
        assertTrue(menu, menu.contains("Leads") && menu.contains("Lead scanner"));

        // Reopened until the exhibitor category shows, because the attendee database arrives in
        // the background.
        app.openUntilShown("/attendees", "exhibitor");
        app.tap("attendee");
        String attendees = app.screenText();
        assertTrue(attendees, attendees.contains("Ada Keller"));
        // Back returns from the attendee category to the index; the 2-second settle lets the index
        // redraw before the exhibitor tap.
        app.top().onBackPressed();
        app.settle(2000);
        app.tap("exhibitor");
        String exhibitors = app.screenText();
        assertTrue(exhibitors, exhibitors.contains("Booth Staff"));
        // Reopening the screen and the first category checks that the index still opens a category
        // after another one has been visited.
        app.open("/attendees");
        app.tap("attendee");
        assertTrue(app.screenText(), app.screenText().contains("Ada Keller"));
    }
}
