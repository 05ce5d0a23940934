/*
 * Opens /inbox in a fresh app and expects the empty-inbox string, read from resources.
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
import org.robolectric.RuntimeEnvironment;

/** Push inbox (/inbox): with no messages yet the inbox shows its empty state. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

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
    public void inboxShowsItsEmptyState() {
        app.launch(DualPanelActivity.class);
        app.open("/inbox");

        String screen = app.screenText();
        // Checks that opening the inbox did not replace DualPanelActivity with another activity.
        // The screen text serves as the failure message.
        assertTrue(screen, app.top() instanceof DualPanelActivity);
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.attendee_direct_message_empty)));
    }
}
