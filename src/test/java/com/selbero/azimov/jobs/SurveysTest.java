/*
 * Logs in, then opens the surveys route for event 1 until the survey titled Conference experience
 * appears, answers one question and submits. Both waits are polling loops with a deadline: 45 s
 * for the surveys to show and 20 s for the submit label to turn into its submitted text. Each loop
 * ends early on success, and the assertion after it reports the last screen seen.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Surveys (/surveys of a session): the surveys module downloads the stand-in's surveys
 * (CONFIG_surveys_base_url); one is answered and sent, and its button says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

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
    public void aSurveyOfTheSessionIsAnsweredAndSent() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        // the login's user data sync downloads the surveys while the screen may already read them:
        // as a user would, the screen is opened again until they show (bounded)
        String screen = "";
        long end = System.currentTimeMillis() + 45000;
        while (!screen.contains("Conference experience") && System.currentTimeMillis() < end) {
            app.open("/surveys?obj_types=event&id=1");
            // Scrolling back to row 0 on every pass keeps the survey title among the rows on
            // screen.
            scrollTo(0);
            screen = app.screenText();
        }
        assertTrue(screen, screen.contains("Conference experience"));
        assertTrue(screen, screen.contains("How did you hear about the conference?"));

        app.tap("A colleague");
        scrollTo(4); // the survey's submit row, after its title and three questions
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.surveys_submit_button_title));
        String submitted = RuntimeEnvironment.getApplication().getString(R.string.surveys_submit_button_submitted_title);
        String sent = app.screenText();
        // Each pass settles for 500 ms and then rereads the screen in the loop's update, so the
        // check always uses fresh text.
        for (long until = System.currentTimeMillis() + 20000; !sent.contains(submitted) && System.currentTimeMillis() < until; sent = app.screenText()) {
            app.settle(500); // the answers are on their way to the stand-in
        }
        assertTrue(sent, sent.contains(submitted));
    }

    /** Scrolls the survey list to a row, as a person's swipe would. */
    private void scrollTo(int position) {
        // If the top activity holds no RecyclerView, findList returns null and this call throws.
        findList(app.top().getWindow().getDecorView()).scrollToPosition(position);
        app.settle(1000);
    }

    /**
     * Searches depth first in child order. A view is tested before its children, so an outer list
     * wins over a list nested inside it, and the first match among siblings is returned.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
