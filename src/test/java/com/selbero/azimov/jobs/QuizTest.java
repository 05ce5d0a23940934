/*
 * Starts quiz serial 1, then for each of two questions in order checks that the question shows,
 * clicks the answer the adapter tagged as correct, and presses Next. The result screen must show
 * the closing message and the score label. correctAnswer searches the window depth first for a
 * shown view with an Integer tag whose tag_quiz_correct tag is true, and returns its
 * content_layout child if it has one.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quiz: the event's quiz is started, both questions are answered, and the result shows the score. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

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
    public void answeringBothQuestionsShowsTheScore() {
        app.launch(DualPanelActivity.class);
        // open returns the activity it opened, which is used here to reach the start button.
        Activity shown = app.open("/quiz?serial=1");
        shown.findViewById(R.id.btn_start).performClick();
        app.settle(1000);

        // The questions are checked in the order given, so the quiz must present them in that
        // order.
        for (String question : new String[] {"Which room hosts the opening keynote?", "On which day does the exhibition open?"}) {
            assertTrue(app.screenText(), app.screenText().contains(question));
            View answer = correctAnswer(app.top().getWindow().getDecorView());
            assertNotNull(app.screenText(), answer);
            answer.performClick();
            // Next is pressed only after an answer is selected.
            app.top().findViewById(R.id.btn_next).performClick();
            app.settle(1000);
        }

        String screen = app.screenText();
        assertTrue(screen, screen.contains("Well done, you know the programme!"));
        // Matches the score label string, not a score figure.
        assertTrue(screen, screen.contains(app.top().getString(R.string.quiz_finish_you_scored)));
    }

    /** The row of the answer the quiz's adapter marks as the correct one. */
    private static View correctAnswer(View view) {
        // An Integer tag marks an answer row and the correct tag picks the right one; rows tagged
        // false or with no correct tag are skipped.
        if (view.isShown() && view.getTag() instanceof Integer && Boolean.TRUE.equals(view.getTag(R.id.tag_quiz_correct))) {
            // a person taps the row's content, which holds its click listener
            View content = view.findViewById(R.id.content_layout);
            // Falls back to the row itself when it has no content_layout.
            return content != null ? content : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = correctAnswer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
