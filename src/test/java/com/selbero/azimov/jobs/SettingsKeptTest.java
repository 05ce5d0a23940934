/*
 * Turns off the analytics opt-in, restarts the app process through the driver and checks that the
 * option is still off after relaunch. Rows are found by walking the view tree for a shown
 * SettingsItemView whose title equals the localized title.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.view.SettingsItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings (/settings): the analytics opt-in turned off stays off on a new start of the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsKeptTest {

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
    public void aChangedOptionIsKeptOnANewStart() {
        app.launch(DualPanelActivity.class);
        app.open("/settings");
        String analytics = LocalizedStrings.getAnalyticsOptInTitle();
        // Precondition: the opt-in starts on, so the tap below turns it off rather than on.
        assertTrue(app.screenText(), row(analytics).isChecked());
        app.tapText(analytics);
        assertFalse(row(analytics).isChecked());

        app.restartProcess();
        app.launch(DualPanelActivity.class);
        app.open("/settings");
        // Only this check after the relaunch shows that the changed value outlived the restart.
        assertFalse(app.screenText(), row(analytics).isChecked());
    }

    private SettingsItemView row(String title) {
        // Returns null when no row matches, so a missing row fails as a NullPointerException at
        // isChecked.
        return find(app.top().getWindow().getDecorView(), title);
    }

    private static SettingsItemView find(View view, String title) {
        // isShown skips rows that are not visible, so a hidden row with the same title is never
        // returned. tv_title must exist in every SettingsItemView visited, or the cast's getText
        // throws.
        if (view instanceof SettingsItemView && view.isShown()
                && ((TextView) view.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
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
