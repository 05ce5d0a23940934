/*
 * Exercises the share-my-schedule screen through its Facebook connect button, whose label comes
 * from LocalizedStrings. The first test connects and expects only the friend who shares to be
 * listed. It then toggles sharing off and on again and opens that friend's sessions. The second
 * test signs in to Facebook as an account already linked to another attendee, and expects the
 * already-linked message and no friend list.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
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

/**
 * Share my schedule (/friends): connecting through Facebook's sign-in (the stand-in's, with the user's e-mail) shares
 * the user's schedule and lists the Facebook friends who share theirs; a friend's row opens the friend's sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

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
    public void connectingSharesTheScheduleAndListsTheFriendsWhoShareTheirs() {
        app.launch(DualPanelActivity.class);
        app.login("ada.keller@example.org", "demo2026");
        app.open("/friends");
        String connect = LocalizedStrings.getConnectButtonTitle("facebook");

        // Ada's Facebook friends are Ben, who shares his schedule, and Chloe, who does not
        String screen = app.tapUntilShown(connect, "Ben Ortiz");
        assertTrue(screen, screen.contains("Ben Ortiz"));
        assertFalse(screen, screen.contains("Chloe Nguyen"));

        // the toggle stops sharing: the connect prompt again; connecting shares again, without a new sign-in
        app.tap(app.top().getString(R.string.share_my_sched_toggle));
        assertTrue(app.screenText(), app.screenText().contains(connect));
        // The same wait is used again, so reconnecting must list the friend without any further
        // sign-in step in the test.
        screen = app.tapUntilShown(connect, "Ben Ortiz");
        assertTrue(screen, screen.contains("Ben Ortiz"));

        // Ben's row opens the sessions he starred
        app.tap("Ben Ortiz");
        screen = app.screenText();
        // The friend's page must list exactly the sessions that friend starred. The keynote is the
        // one they did not star.
        assertTrue(screen, screen.contains("Offline-first Android apps"));
        assertTrue(screen, screen.contains("Closing panel"));
        assertFalse(screen, screen.contains("Opening keynote"));
    }

    @Test
    public void aFacebookAccountLinkedToAnotherAttendeeIsRefused() {
        app.launch(DualPanelActivity.class);
        app.login("chloe.nguyen@example.org", "demo2026");
        // Ben signs in to Facebook on Chloe's phone: his Facebook account is linked to his own attendee account
        app.signInToFacebookAs("ben.ortiz@example.org");
        app.open("/friends");
        String linked = app.top().getString(R.string.share_my_sched_account_already_linked);
        String screen = app.tapUntilShown(LocalizedStrings.getConnectButtonTitle("facebook"), linked);
        assertTrue(screen, screen.contains(linked));
        // A refused link must show no friend list. The first test's user, who is a friend in the
        // sample data, must not appear.
        assertFalse(screen, screen.contains("Ada Keller"));
    }
}
