/*
 * Launches the intro screen with the intro held and steps through its two pages by their buttons.
 * The Start action on the last page must lead to DualPanelActivity.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Intro (LoaderIntroActivity, IntroPagerFragment): the start shows the event's startup pages in
 * turn; the last page's action opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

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
    public void theStartShowsTheIntroPages() {
        // The hold is set before the launch, so it is already in place when LoaderIntroActivity
        // starts.
        app.holdIntro();
        app.launch(LoaderIntroActivity.class);
        String first = app.screenText();
        assertTrue(first, first.contains("Welcome") && first.contains("Two days of talks and an exhibition."));

        app.tap("Next");
        String second = app.screenText();
        assertTrue(second, second.contains("Build your schedule"));

        app.tap("Start");
        // The switch to the main screen is not immediate, so three seconds of settling come before
        // top() is read.
        app.settle(3000);
        assertTrue(app.screenText(), app.top() instanceof DualPanelActivity);
    }
}
