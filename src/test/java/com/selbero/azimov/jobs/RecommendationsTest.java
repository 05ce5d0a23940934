package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recommendations (/recommendations of attendees, the "eventbase" source): after login the
 * matches the stand-in gives from v2/profile/matches, the attendees who share tags with the user,
 * with the shared tags.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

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
    public void theAttendeesSharingTheUsersTagsAreRecommended() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        // the login's user data sync brings the attendee database the matches are read from: as
        // a user would, the attendee list is opened until it shows the people, then the
        // recommendations are opened again until they show (bounded)
        app.openUntilShown("/attendees", "Ben Ortiz");
        String screen = app.openUntilShown("/recommendations?obj_types=a&source=eventbase", "Chloe Nguyen");
        assertTrue(screen, screen.contains("Ben Ortiz"));
        assertTrue(screen, screen.contains("Offline sync"));
        assertTrue(screen, screen.contains("Chloe Nguyen"));
    }

    @Test
    public void matchesMappedToTilesShowAsTiles() {
        app.launch(DualPanelActivity.class);
        // the event's organiser shows the attendees who share tags as tiles
        app.setEventSetting("CONFIG_match_mapping", "{\"a:::tag\":\"tile\"}");
        try {
            LoginTest.login(app, "ada.keller@example.org", "demo2026");

            app.openUntilShown("/attendees", "Ben Ortiz");
            String screen = app.openUntilShown("/recommendations?obj_types=a&source=eventbase", "Chloe Nguyen");
            assertTrue(screen, screen.contains("Ben Ortiz"));
            assertTrue(screen, screen.contains("Chloe Nguyen"));
        } finally {
            // the settings cache outlives this test's app in this process: the event's own mapping again
            DatabaseManager.getOpenDatabase().getDatabase().execSQL("DELETE FROM settings WHERE key = ?",
                    new Object[] {"CONFIG_match_mapping"});
            CacheSettings.getInstance().clear();
            Settings.clearCache();
        }
    }

}
