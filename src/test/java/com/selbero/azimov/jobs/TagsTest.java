/*
 * Follows tags across profiles after login. A tag row on another attendee's profile opens the tag
 * list, a tag opens the attendees who hold it, and the logged-in user then edits and saves their
 * own tags. The attendee list is reopened until the wanted name appears, because the login's
 * download may still be filling it. Saving is confirmed by reopening the user's profile and
 * finding the chosen tag.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tags (/tags, /tags_list, /tags_selection): touching a profile's tags lists them, a tag lists the
 * attendees who chose it, and the user picks and saves their own tags.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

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
    public void aProfilesTagsListTheirMatchesAndTheUserSavesTheirOwn() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        // the login's profile update downloads the attendee database: the list is opened again until Ben shows
        app.openUntilShown("/attendees", "Ben Ortiz");
        app.tap("Ben Ortiz");

        // the tag pills are not clickable: the touch goes to the tags row, which opens /tags
        app.touch("SQLite");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Offline sync"));

        app.tap("Offline sync");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Ada Keller"));
        assertTrue(screen, screen.contains("Ben Ortiz"));
        // The third attendee must be absent, which shows that the list is filtered by the tag
        // rather than listing everyone.
        assertFalse(screen, screen.contains("Chloe Nguyen"));

        app.open("/attendees");
        app.tap("Ada Keller");
        app.tapText(LocalizedStrings.getEditTagsText());
        ((EditText) app.top().findViewById(R.id.txt_search_tags)).setText("SQL");
        app.settle(2000);
        app.tap("SQLite");
        // The save button's text is searched for in upper case, matching how the label is shown.
        app.tap(app.top().getString(R.string.save).toUpperCase());
        app.settle(2000);
        app.open("/attendees");
        app.tap("Ada Keller");
        screen = app.screenText();
        assertTrue(screen, screen.contains("SQLite"));
    }
}
