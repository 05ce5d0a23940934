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

/** Share my schedule (/friends): before sharing is connected, the screen offers the event's network. */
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
    public void friendsOffersToConnectTheEventsNetwork() {
        app.launch(DualPanelActivity.class);

        app.open("/friends");
        String screen = app.screenText();
        assertTrue(screen, screen.contains(LocalizedStrings.getConnectButtonTitle("facebook")));
        assertTrue(screen, screen.contains(LocalizedStrings.getConnectTextForNetwork("facebook")));

        // the invite screen offers the network's invite; a friend's schedule (no friend is
        // shared without the network's sign-in) opens empty
        app.open("/friends_invite");
        screen = app.screenText();
        assertTrue(screen, screen.contains(app.top().getString(R.string.bottom_invite_friends)));
        app.open("/friend?serial=12345");
        screen = app.screenText();
        assertFalse(screen, screen.contains("Opening keynote"));
    }
}
