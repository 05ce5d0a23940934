/*
 * Stars two sessions on the schedule while logged out, using the FavoritesTest helper, then logs
 * in and checks the favorite sync in both directions. /favorites must show the two local stars
 * plus a session that exists only on the server. The server's favorite sync endpoint, fetched over
 * HTTP with the default sync token, must report both local sessions with value 1.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.services.SyncPrefs;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Favorite sync: sessions starred before login go to the event server (favorite_sync) when the
 * user logs in, and the favorite the server holds from her other phone (server.sql) comes back into
 * /favorites.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {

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
    public void favoritesGoToTheServerAtLoginAndComeBack() throws Exception {
        app.launch(DualPanelActivity.class);
        FavoritesTest.starOnSchedule(app, "Opening keynote");
        FavoritesTest.starOnSchedule(app, "Offline-first Android apps");

        // the login's user data sync sends both stars and takes the server's
        app.login("ada.keller@example.org", "demo2026");
        // The wait keys on the server-only session because it can arrive only with the login's
        // sync answer; the two local stars are listed from the start.
        String favorites = app.openUntilShown("/favorites", "SQLite in practice");
        assertTrue(favorites, favorites.contains("Opening keynote"));
        assertTrue(favorites, favorites.contains("Offline-first Android apps"));
        assertTrue(favorites, favorites.contains("SQLite in practice"));

        // the event server holds the two sessions starred here (serials 1 and 2), once the favorite sync
        // has run (after the registration sync, whose answer already shows "SQLite in practice"); at most 45 s
        String base = RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure);
        String held = "";
        // Polls until the answer includes object 2, the second star, and settles the app for 500
        // ms after every fetch so its sync job can run. The deadline is 45000 ms of wall-clock
        // time. On timeout, the last answer fetched is what the assertions below print.
        for (long end = System.currentTimeMillis() + 45000; !held.contains("\"object_id\":2,") && System.currentTimeMillis() < end; app.settle(500)) {
            // A new connection is made each round. Try-with-resources closes the stream even when
            // reading fails, and an IOException fails the test through the method's throws clause.
            try (InputStream in = new URL(base + "v1/favorite/sync/?token=" + SyncPrefs.getDefaultSyncToken()).openStream()) {
                held = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(held, held.contains("\"object_id\":1,\"value\":1"));
        assertTrue(held, held.contains("\"object_id\":2,\"value\":1"));
    }
}
