/*
 * Logs in, opens the list of sessions with open polls, taps one and waits for its polls, then
 * answers one and waits until it shows as answered. A second test turns on the vote count setting
 * before login and checks that a count appears. Each wait reads the screen every settle(500) for
 * up to 20 seconds of wall-clock time and then asserts, so a timeout fails with the screen text as
 * its message.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Polls (/sessions_with_polls): after login, the sessions the event server holds open polls for (v1/poll/object),
 * and only those; tapping one opens its detail on the live polls tab (PollSection), where a poll is answered and
 * sent (v1/poll/sync) and then shows as answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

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
    public void aSessionWithAnOpenPollIsListedAndItsPollAnswered() {
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/sessions_with_polls");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Opening keynote"));
        // A session without open polls must be absent, as the list holds only sessions that have
        // them.
        assertTrue(screen, !screen.contains("Offline-first Android apps"));

        app.tap("Opening keynote");
        String polls = app.screenText();
        // The loop waits for the option text, not the question; the assertion below then checks
        // the question.
        for (long end = System.currentTimeMillis() + 20000; !polls.contains("Android") && System.currentTimeMillis() < end; polls = app.screenText()) {
            app.settle(500); // the session's polls are on their way from v1/poll/sync
        }
        assertTrue(polls, polls.contains("Which platform do you build for?"));

        // Selects the option before Send, so the sent poll carries an answer.
        app.touch("Android");
        app.tap(app.top().getString(R.string.send));
        String answered = app.screenText();
        // "A: Android" is the answered form, unlike the bare option text "Android" already on
        // screen before sending.
        for (long end = System.currentTimeMillis() + 20000; !answered.contains("A: Android") && System.currentTimeMillis() < end; answered = app.screenText()) {
            app.settle(500); // the answer is on its way to v1/poll/sync, which gives it back as sent
        }
        assertTrue(answered, answered.contains("A: Android"));
    }

    @Test
    public void aPollShowsItsVoteCountWhenTheEventAsksForIt() {
        app.launch(DualPanelActivity.class);
        // Set before login, so it is in force when the polls load and are drawn.
        app.setEventSetting("CONFIG_poll_show_votes_count", "true");
        LoginTest.login(app, "ada.keller@example.org", "demo2026");

        app.open("/sessions_with_polls");
        app.tap("Opening keynote");
        String polls = app.screenText();
        for (long end = System.currentTimeMillis() + 20000; !polls.contains("Android") && System.currentTimeMillis() < end; polls = app.screenText()) {
            app.settle(500); // the session's polls are on their way from v1/poll/sync
        }
        assertTrue(polls, polls.contains("Which platform do you build for?"));
        // (?s) lets .* cross the newlines of the screen text; any number followed by " votes"
        // passes, for example "3 votes".
        assertTrue(polls, polls.matches("(?s).*\\d+ votes.*"));
    }
}
