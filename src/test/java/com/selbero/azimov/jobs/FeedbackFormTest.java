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
        app.tap("Submit feedback");
        String thanks = LocalizedStrings.getFeedbackSubmitSuccessBody();
        String sent = app.screenText();
        for (long end = System.currentTimeMillis() + 20000; !sent.contains(thanks) && System.currentTimeMillis() < end; sent = app.screenText()) {
            app.settle(500); // the answers are on their way to v2/feedback/sync
        }
        assertTrue(sent, sent.contains(thanks));
    }
}
