/*
 * Walks one user through the whole accreditation flow in a single test, where each step relies on
 * the state left by the one before. The organiser settings are set before login. The claim is
 * refused until the overall feedback is given, and the server is stopped only after a claim has
 * gone through. The private shown method polls the screen until the server's answer appears.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Certificates (/certification): the credits tab lists the sessions the user rated with their
 * credits (the user data sync brings Ben's rating of the keynote). With the organiser's permission
 * feature and the overall evaluation required, the claim tab's request first asks for the overall
 * feedback; given in its form (CertificateDetailsFeedbackFragment), the request sends the claim to
 * the event server, which answers it: the submitted message shows; with the server down it fails.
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

        // Both settings go in before login so the claim tab applies them; without the second, the
        // first request would not stop at the missing-feedback message.
        app.setEventSetting("CONFIG_accreditation_require_permission_for_certificate", "true");
        app.setEventSetting("CONFIG_accreditation_overall_feedback_required", "true");
        LoginTest.login(app, "ben.ortiz@example.org", "demo2026");
        String credits = app.openUntilShown("/certification", "Opening keynote");
        assertTrue(credits, credits.contains("Opening keynote"));
        // The keynote's credit value stands on a line of its own, so newlines around it keep a 4
        // inside other text from matching.
        assertTrue(credits, credits.contains("\n4\n"));

        app.tap(LocalizedStrings.getAccreditationClaimTabTitle());
        app.tap(LocalizedStrings.getCertificateTypeOneRequestTitle());
        String missing = app.screenText();
        assertTrue(missing, missing.contains(LocalizedStrings.getAccreditationFeedbackIncompleteMessage()));
        // Dismisses the incomplete-feedback dialog so the following taps reach the claim tab
        // again.
        app.tapInDialog(app.top().getString(R.string.ok));

        app.tap(LocalizedStrings.getAccreditationOverallFeedbackTitle());
        // Answers the feedback question in the form's dialog, confirms with Done, then backs out
        // of the form before requesting again.
        app.touchInDialog("Yes");
        app.tapInDialog(app.top().getString(R.string.done));
        ShadowDialog.getLatestDialog().onBackPressed();
        app.tap(LocalizedStrings.getCertificateTypeOneRequestTitle());
        String claimed = shown(LocalizedStrings.getCertificateRequestSubmittedMessage());
        assertTrue(claimed, claimed.contains(LocalizedStrings.getCertificateRequestSubmittedMessage()));
        app.tapInDialog(app.top().getString(R.string.ok));

        // With the server stopped, the same request must end in the failure title instead of the
        // submitted message.
        app.stopServer();
        app.tap(LocalizedStrings.getCertificateTypeOneRequestTitle());
        String failed = shown(LocalizedStrings.getCertificateRequestFailedTitle());
        assertTrue(failed, failed.contains(LocalizedStrings.getCertificateRequestFailedTitle()));
    }

    /** The screen once it shows the text, as a user waits for the server's answer (at most 20 s). */
    private String shown(String text) {
        // The deadline uses wall-clock time, so waiting ends after about 20 seconds. The screen is
        // returned even if the text never showed, and the caller's assertion then fails with that
        // screen as its message.
        long end = System.currentTimeMillis() + 20000;
        String screen = app.screenText();
        while (!screen.contains(text) && System.currentTimeMillis() < end) {
            app.settle(500);
            screen = app.screenText();
        }
        return screen;
    }
}
