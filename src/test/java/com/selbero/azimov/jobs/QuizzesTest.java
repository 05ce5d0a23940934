/*
 * Opens /quizzes and checks that the screen shows the single quiz's title, description and a Start
 * label, meaning the list went straight to that quiz's intro.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quizzes: the quiz list (/quizzes) goes straight to the event's only quiz and shows its intro. */
@RunWith(RobolectricTestRunner.class)
public class QuizzesTest {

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
    public void quizzesShowsTheIntroOfTheEventsQuiz() {
        app.launch(DualPanelActivity.class);
        app.open("/quizzes");

        String screen = app.screenText();
        assertTrue(screen, screen.contains("Conference quiz"));
        assertTrue(screen, screen.contains("Two questions about the programme."));
        // A literal "Start" rather than a resource string, so this check depends on the English
        // text.
        assertTrue(screen, screen.contains("Start"));
    }
}
