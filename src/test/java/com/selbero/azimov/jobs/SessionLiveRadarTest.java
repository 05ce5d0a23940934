/*
 * Logs in, opens the opening keynote from the schedule and switches the detail pager's tabs,
 * reading only the shown page's text. The Radar tab is polled until the attendee appears. The
 * server's radar details are then fetched over HTTP with the default sync token to confirm both
 * user ids are held. Last, the Hashtag tab is checked for the page it loads.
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
 * A session's radar (LiveRadarSection, RadarLiveFragment): after login, the opening keynote's Radar
 * tab joins the user to the session's radar (v1/radar/join), which the event server then holds,
 * and lists her own row, the session's speaker and the attendee the server holds in the radar
 * (v1/radar/details); the Hashtag tab (SessionDetailsSection) loads the session hashtag's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLiveRadarTest {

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
    public void theRadarJoinsTheUserAndListsWhoIsThere() throws Exception {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/schedule");
        app.tap("Opening keynote");

        app.tapText("Radar");
        // shownPageText reads only the page currently shown in detail_pager_sections, so text on
        // other tabs does not count.
        String radar = app.shownPageText(R.id.detail_pager_sections);
        // Waits up to 20 seconds for the attendee's row only; the assertion below then requires
        // all three names.
        for (long end = System.currentTimeMillis() + 20000; !radar.contains("Ben Ortiz") && System.currentTimeMillis() < end; radar = app.shownPageText(R.id.detail_pager_sections)) {
            app.settle(500); // who is in the radar is on its way from v1/radar/details, once the attendee database is in
        }
        assertTrue(radar, radar.contains("Ada Keller") && radar.contains("Chloe Martin") && radar.contains("Ben Ortiz"));

        // the event server holds her in the session's radar
        String held;
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.API_url_prefix_secure)
                + "v1/radar/details/?session_id=event:::1&token=" + SyncPrefs.getDefaultSyncToken()).openStream()) {
            held = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The trailing commas keep user_id 1 from matching ids such as 10 or 12.
        assertTrue(held, held.contains("\"user_id\":1,") && held.contains("\"user_id\":2,"));

        app.tapText("Hashtag");
        String hashtag = app.shownPageText(R.id.detail_pager_sections);
        // The page text must carry the [web] marker followed by the search address for the
        // session's hashtag.
        assertTrue(hashtag, hashtag.contains("[web] https://mobile.twitter.com/search?src=hash&q=%23demo2026keynote"));
    }
}
