/*
 * Tests the push inbox under Robolectric through the SDK's shared inbox, with the app driver
 * started before each test and stopped after. Messages are delivered straight into the inbox,
 * either before /richpush opens or while it is open, and read back from the screen text or the
 * inbox's read flags. Notification taps are simulated by broadcasting the SDK's
 * notification-opened intent with a push bundle, then polling the screen in bounded steps until
 * the expected text shows.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push inbox (/richpush): the messages a push delivers are listed, a tapped one opens and is marked
 * read; a tapped notification whose push carries a deep link opens that screen through the Loader,
 * one whose push carries the inbox action ("^mc", run by the autopilot's InboxOpenAction) its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushInboxTest {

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
    public void deliveredMessagesAreListedAndATappedOneIsRead() {
        app.launch(DualPanelActivity.class);
        RichPushInbox inbox = UAirship.shared().getInbox();
        // Each message has its own id (m1, m2), which is how the read flags are looked up after
        // the tap.
        inbox.deliver(new RichPushMessage("m1", "Doors open at 8:30", new Date(), new Bundle(), null, null));
        inbox.deliver(new RichPushMessage("m2", "Keynote moved to Hall A", new Date(), new Bundle(), null, null));

        app.open("/richpush");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Doors open at 8:30"));
        // Only the rows the RecyclerView has laid out are its children, so the tapped title must
        // be among them; a row is matched by its title view, using contentEquals because getText
        // gives a CharSequence.
        RecyclerView list = app.top().findViewById(R.id.rv_push_inbox);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Keynote moved to Hall A".contentEquals(((TextView) row.findViewById(R.id.push_inbox_title)).getText())) {
                row.performClick();
            }
        }
        // The click's work runs on the looper, so time is advanced before the read flags are
        // checked.
        app.settle(2000);
        assertTrue(inbox.getMessage("m2").isRead());
        // The untapped message stays unread, so the tap marked only its own row.
        assertFalse(inbox.getMessage("m1").isRead());
    }

    @Test
    public void aMessageDeliveredWhileTheInboxIsOpenShows() {
        app.launch(DualPanelActivity.class);
        app.open("/richpush");
        // Delivered after the screen is open, so the list can only show it by refreshing.
        UAirship.shared().getInbox().deliver(new RichPushMessage("m4", "Coffee break extended", new Date(), new Bundle(), null, null));
        String screen = app.screenText();
        // At most 40 turns of 500 ms, up to 20 s of settled time, before the assertion reports the
        // screen.
        for (int i = 0; i < 40 && !screen.contains("Coffee break extended"); i++) {
            app.settle(500); // the open inbox refreshes when the inbox tells it of the delivery
            screen = app.screenText();
        }
        assertTrue(screen, screen.contains("Coffee break extended"));
    }

    @Test
    public void aPushDeepLinkOpensItsScreen() {
        app.launch(DualPanelActivity.class);
        Bundle push = new Bundle();
        push.putString("deeplink", "azimov:///venues");
        String screen = openNotification(push, "Demo Congress Centre");
        assertTrue(screen, screen.contains("Demo Congress Centre"));
    }

    @Test
    public void aPushInboxActionOpensItsMessage() {
        app.launch(DualPanelActivity.class);
        RichPushInbox inbox = UAirship.shared().getInbox();
        inbox.deliver(new RichPushMessage("m3", "Lunch is served in the foyer", new Date(), new Bundle(), null, null));
        Bundle push = new Bundle();
        push.putString("_uamid", "m3");
        // The actions extra maps the inbox action to the message id, which matches the _uamid set
        // just above.
        push.putString("com.urbanairship.actions", "{\"^mc\":\"m3\"}");
        String screen = openNotification(push, "Lunch is served in the foyer");
        assertTrue(screen, screen.contains("Lunch is served in the foyer"));
        assertTrue(inbox.getMessage("m3").isRead());
    }

    /** Taps the notification of a push with the given bundle, as the SDK broadcasts it; waits (bounded) for the text. */
    private String openNotification(Bundle push, String shows) {
        // The intent is limited to the app's own package, so the broadcast goes to the app's
        // receivers only.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(AirshipReceiver.PUSH_BUNDLE, push));
        // The same bounded wait of 40 turns of 500 ms; the screen text is returned even if the
        // text never shows, so the caller's assertion prints it.
        for (int i = 0; i < 40 && !app.screenText().contains(shows); i++) {
            app.settle(500);
        }
        return app.screenText();
    }
}
