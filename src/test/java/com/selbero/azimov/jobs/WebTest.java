package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.services.SyncPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web pages (/web, /html): the page its target_url names (its post_data posted as the form body), else
 * the event's website, else assets/html.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
        // the next test's app is a new install: it starts without this one's login (global prefs kept in this JVM)
        GlobalSettings.reset();
    }

    @Test
    public void webLoadsItsUrlTheEventWebsiteOrABundledPage() {
        app.launch(DualPanelActivity.class);

        app.open("/web?target_url=http%3A%2F%2Fexample.org%2Fprogramme");
        String page = app.screenText();
        assertTrue(page, page.contains("[web] http://example.org/programme"));

        app.open("/html");
        String website = app.screenText();
        assertTrue(website, website.contains("[web] http://example.org/demo2026"));

        app.open("/html?bundle_filename=welcome");
        String bundled = app.screenText();
        assertTrue(bundled, bundled.contains("[web] file:///android_asset/html/welcome.html"));
    }

    @Test
    public void aTargetsPostDataIsPostedAsItsPlainFormBody() {
        app.launch(DualPanelActivity.class);

        app.open("/web?target_url=http%3A%2F%2Fexample.org%2Fregister&post_data=name%3DAda%26event%3Ddemo2026");
        String page = app.screenText();
        assertTrue(page, page.contains("[web] http://example.org/register\n[post] name=Ada&event=demo2026\n"));
    }

    @Test
    public void aLinkWhoseFirstParameterIsTheUnsetUserIdKeepsItsQuery() {
        app.launch(DualPanelActivity.class);

        // Logged out, {:user.Id:} has no value: its parameter goes, the next one keeps the "?".
        app.open("/web?target_url=http%3A%2F%2Fexample.org%2Fprogramme%3Fuser%3D%7B%3Auser.Id%3A%7D%26lang%3Den");
        String page = app.screenText();
        assertTrue(page, page.contains("[web] http://example.org/programme?lang=en"));
    }

    @Test
    public void aLinksAccessTokenIsTheSignedInUsersToken() {
        app.launch(DualPanelActivity.class);
        app.login("ada.keller@example.org", "demo2026");

        // {:auth.custom.access_token:} takes the login's token, not the user's id.
        app.open("/web?target_url=http%3A%2F%2Fexample.org%2Fprogramme%3Faccess_token%3D%7B%3Aauth.custom.access_token%3A%7D");
        String page = app.screenText();
        String token = SyncPrefs.getExternalToken();
        assertTrue(token, !token.isEmpty() && !token.equals(SyncPrefs.getExternalUserId()));
        assertTrue(page, page.contains("[web] http://example.org/programme?access_token=" + token));
    }
}
