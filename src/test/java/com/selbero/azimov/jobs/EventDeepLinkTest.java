/*
 * Drives event deep links, each built from the app's URL scheme resource plus an event code and a
 * path. The first test launches DualPanelActivity straight from a link to an event that is not
 * active yet and expects the coming-soon string. The second test first turns on the multi-event
 * picker setting and picks an event from the list MultiEventLauncher opens. It waits for a new
 * DualPanelActivity, then follows a link to a different event until that event's schedule text
 * shows. settleUntil is the shared wait.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Event deep link <scheme>://event/<code>/<path>: EventUrlMatcher and the event pipeline look the
 * code up among the catalogue's upcoming events; one not yet active gets the coming-soon message
 * and the app opens as usual.
 */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class EventDeepLinkTest {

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
    public void aLinkToAnEventNotYetActiveSaysComingSoon() {
        Context context = RuntimeEnvironment.getApplication();
        app.launchLink(context.getString(R.string.app_url_scheme) + "://event/summit2027/schedule", DualPanelActivity.class);
        String screen = app.screenText();
        assertTrue(screen, screen.contains(context.getString(R.string.multievent_deeplink_coming_soon)));
    }

    @Test
    public void aLinkToAnUpcomingEventOpensItsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = app.launch(DualPanelActivity.class);
        // the cluster's multi-event app: the user has picked the first event in the picker
        app.setEventSetting("ANDROID_CONFIG_multi_db_picker", "true");
        // The picker is opened from the launched activity, so `main` must stay the first
        // DualPanelActivity for the comparison below.
        new MultiEventLauncher(main).openEventList();
        app.settle(4000);
        app.tap("Demo Conference 2026");
        // The check against `main` ends the wait only when a different DualPanelActivity is on
        // top. That is the one for the picked event, not the launcher activity that was already
        // there.
        settleUntil(() -> app.top() instanceof DualPanelActivity && app.top() != main);
        // a link to the other event
        app.launchLink(context.getString(R.string.app_url_scheme) + "://event/devdays2026/schedule", DualPanelActivity.class);
        settleUntil(() -> app.screenText().contains("Kotlin coroutines workshop"));
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Kotlin coroutines workshop"));
    }

    /** Lets the app run until the condition holds, as a user waits for a screen (at most 30 s). */
    private void settleUntil(java.util.function.BooleanSupplier shown) {
        // The condition is tested before every settle, so a condition that already holds costs
        // nothing. The 30000 ms deadline is wall-clock time, so the number of 250 ms settles
        // depends on how long each one takes. On timeout the loop returns without failing, and the
        // caller's assertion prints the screen.
        for (long end = System.currentTimeMillis() + 30000; !shown.getAsBoolean() && System.currentTimeMillis() < end; ) {
            app.settle(250);
        }
    }
}
