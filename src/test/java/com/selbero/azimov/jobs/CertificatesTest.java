package com.selbero.azimov.jobs;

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
 * Certificates (/certification): the credits tab lists the sessions the user rated with their
 * credits (the user data sync brings Ben's rating of the keynote), and the claim tab's request
 * button sends the claim to the event server, which answers it: the submitted message shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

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
    public void aRatedSessionGivesCreditsAndTheClaimIsSubmitted() {
        app.launch(DualPanelActivity.class);
        app.open("/certification");
        String loggedOut = app.screenText();
        assertTrue(loggedOut, loggedOut.contains(LocalizedStrings.getAccreditationLoginTitle()));

        LoginTest.login(app, "ben.ortiz@example.org", "demo2026");
        app.open("/certification");
        String credits = app.screenText();
        assertTrue(credits, credits.contains("Opening keynote"));
        assertTrue(credits, credits.contains("\n4\n"));

        app.tap(LocalizedStrings.getAccreditationClaimTabTitle());
        app.tap(LocalizedStrings.getCertificateTypeOneRequestTitle());
        String claimed = app.screenText();
        assertTrue(claimed, claimed.contains(LocalizedStrings.getCertificateRequestSubmittedMessage()));
    }
}
