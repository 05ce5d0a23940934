/*
 * Logs in and waits until the feedback sync lists a session as pending, then opens that session's
 * detail and checks its form. The form must show the question labels, with a trailing asterisk on
 * required ones, and a submit button. Submitting with nothing answered must bring the
 * required-answer alert. After one answer is touched, submit is tapped until the localized success
 * body shows.
 */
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
 * Feedback form (a session's detail, its feedback row, TimedSection joined in CursorMapper): after
 * login the session's detail shows the form's questions, required ones marked, and its submit button;
 * a required question left open gets the form's message, answered, the feedback is sent
 * (v2/feedback/sync) and thanked for.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormTest {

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
    public void aSessionsDetailShowsItsFeedbackForm() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        // the login's feedback sync has come when the pending tab lists the session (FeedbackTest)
        app.openUntilShown("/feedback", "Opening keynote");
        app.open("/schedule");
        app.tap("Opening keynote");

        String form = app.screenText();
        assertTrue(form, form.contains("How would you rate this session? *"));
        assertTrue(form, form.contains("Would you recommend it? *"));
        assertTrue(form, form.contains("Submit feedback"));

        app.tap("Submit feedback");
        String refused = app.screenText();
        assertTrue(refused, refused.contains(LocalizedStrings.getFeedbackRequiredAlertMessage()));

        app.touch("Yes");
        // the answers go to v2/feedback/sync; its answer brings the short message, watched for as it comes
        String thanks = LocalizedStrings.getFeedbackSubmitSuccessBody();
        // The thanks appear only after the server's answer, so the submit is repeated until they
        // show; a single tap followed by an immediate read could miss them.
        String sent = app.tapUntilShown("Submit feedback", thanks);
        assertTrue(sent, sent.contains(thanks));
    }
}
