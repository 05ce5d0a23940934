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
 * Feedback form (a session's detail, its feedback row): a required question left open gets the
 * form's message; answered, the feedback is sent (v2/feedback/sync) and thanked for.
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
    public void aRequiredQuestionLeftOpenIsAskedForThenTheAnswersAreSent() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/schedule");
        app.tap("Opening keynote");

        app.tap("Submit feedback");
        String refused = app.screenText();
        assertTrue(refused, refused.contains(LocalizedStrings.getFeedbackRequiredAlertMessage()));

        app.tap("Yes");
        app.tap("Submit feedback");
        String sent = app.screenText();
        assertTrue(sent, sent.contains(LocalizedStrings.getFeedbackSubmitSuccessBody()));
    }
}
