/*
 * Logs in as a user who has rated no session and checks the claim tab's empty state. The prompt to
 * rate sessions must show, and the certificate request button must not.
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

/**
 * Certificates (/certification), the claim's own state for a logged-in user without credits (a
 * class of its own: the user data a login syncs stays for the process).
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateClaimStatesTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Ada has rated no session yet: no credits, and the claim tab asks for sessions instead of a request. */
    @Test
    public void withoutRatedSessionsTheClaimAsksForSessions() {
        app.launch(DualPanelActivity.class);
        // The shared helper logs in before the screen opens, so the tab reads this user's synced
        // data with no credits in it.
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/certification");
        app.tap(LocalizedStrings.getAccreditationClaimTabTitle());

        String screen = app.screenText();
        assertTrue(screen, screen.contains(LocalizedStrings.getAccreditationFavoritingTitle()));
        // The request title's absence shows that no claim can be started without credits.
        assertFalse(screen, screen.contains(LocalizedStrings.getCertificateTypeOneRequestTitle()));
    }
}
