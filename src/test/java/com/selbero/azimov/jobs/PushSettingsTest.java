/*
 * Covers the push settings screen. The location push row starts on, is turned off by a tap, and is
 * still off after the driver is stopped, started again and the application's onCreate is run
 * again. A second test checks the device tag applied at start, then turns on push and favourites a
 * session, expecting its title among the push tags. Rows are found by walking the view tree for a
 * shown SettingsItemView whose title view holds the exact text.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.view.SettingsItemView;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push settings (/settings): the push notifications opt-in row (PushPreferences) that the user
 * turns off stays off after a new start of the app; with push on, the user is tagged on the push
 * service (UrbanAirshipTagger).
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        // the user has let the app use the location, which these notifications ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPushChoiceIsKeptAcrossANewStart() throws Exception {
        // The row title, looked up once so the tap and the row lookup use the same text.
        String title = RuntimeEnvironment.getApplication().getString(R.string.settings_push_location);
        app.launch(DualPanelActivity.class);
        app.open("/settings");
        // Starts checked, so the tap below turns it off, not on.
        assertTrue(app.screenText(), row(title).isChecked());

        app.tap(title);
        // Asserted right after the tap, with no settle in between.
        assertFalse(row(title).isChecked());

        // a new start: the process ends and the application starts again
        app.stop();
        // The field takes the new driver, so the after method stops this one and not the one
        // already stopped.
        app = AppDriver.start();
        // Runs the application's start-up again, as a new process would, so the kept choice is
        // applied once more.
        RuntimeEnvironment.getApplication().onCreate();
        app.launch(DualPanelActivity.class);
        app.open("/settings");
        // The row started checked, so only a choice kept across the restart can leave it off here.
        assertFalse(app.screenText(), row(title).isChecked());
    }

    @Test
    public void withPushOnTheUserIsTaggedOnThePushService() {
        app.launch(DualPanelActivity.class);
        // the start applies the kept choice and tags the device (UrbanAirshipTagger)
        assertTrue(UAirship.shared().getPushManager().getTags().toString(),
                UAirship.shared().getPushManager().getTags().contains("device/android"));
        app.open("/settings");
        // Turns push on; the session tag below is expected only with push on.
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.settings_push_opt_in));

        app.open("/schedule");
        app.tap("Offline-first Android apps");
        // The add-favourite label is shown in upper case, so the lookup text is upper-cased to
        // match exactly.
        app.tap(LocalizedStrings.getFavoriteAddText("event").toUpperCase());
        // Favouriting the session adds its title as a push tag.
        assertTrue(UAirship.shared().getPushManager().getTags().toString(),
                UAirship.shared().getPushManager().getTags().contains("Offline-first Android apps"));
    }

    private SettingsItemView row(String title) {
        SettingsItemView row = find(app.top().getWindow().getDecorView(), title);
        assertNotNull(app.screenText(), row);
        return row;
    }

    /**
     * The title is read from the row's tv_title view, not from any TextView in it; the first shown
     * match in depth-first order is returned, or null.
     */
    private static SettingsItemView find(View view, String title) {
        if (view instanceof SettingsItemView && view.isShown()
                && title.contentEquals(((TextView) view.findViewById(R.id.tv_title)).getText())) {
            return (SettingsItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SettingsItemView found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
