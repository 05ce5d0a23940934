/*
 * Hands a beacon arrival straight to the beacon component's event handler, with no scanning
 * involved. It then checks two results: the debug screen's log line and the text of the
 * notification that the matching beacon action posts. Notifications are read through Robolectric's
 * shadow of the notification manager. Every posted notification's text is joined, so the alert is
 * found wherever it sits among them.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.GeofenceTransition;
import com.pritelor.core.app.ProductBase;
import com.pritelor.trigger.TriggerImpl;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Beacons (/beacon_debug): a beacon event, handed in as the vendor SDK would, shows on the debug
 * screen and raises the alert of the sample event's beacon action as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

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
    public void aBeaconArrivalShowsAndRaisesItsAlert() {
        app.launch(DualPanelActivity.class);
        app.open("/beacon_debug");

        // The trigger carries id 101, an arrival and the current time; the debug line is expected
        // to show the transition and this id.
        ProductBase.getInstance().getComponent(BeaconComponent.class).getBeaconEventHandler()
                .onBeaconEvent(new TriggerImpl("101", GeofenceTransition.ARRIVAL, null, System.currentTimeMillis(), 0, null));
        // A long settle gives the handler's work time to update the screen and post the
        // notification before either is read.
        app.settle(8000);

        String screen = app.screenText();
        assertTrue(screen, screen.contains("ARRIVAL  101"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StringBuilder shown = new StringBuilder();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // A notification with no body text appends the word null, which cannot match the
            // expected alert.
            shown.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Welcome to Hall A: the keynote starts at 9:00"));
    }
}
