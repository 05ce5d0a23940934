/*
 * Logs the sample user in and confirms that /my_profile shows her without the login prompt. It
 * then opens /logout, confirms the dialog and waits for the app to start again. Afterwards the
 * profile must ask to log in and no longer show her name.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logout (/logout): the sample user confirms the prompt; the profile then asks to log in again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
    public void theConfirmedLogoutEndsTheSession() {
        // The prompt's text is read from the resources, so both checks follow the localized
        // string.
        String askToLogin = RuntimeEnvironment.getApplication().getString(R.string.login_to_your_account);
        app.launch(DualPanelActivity.class);
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/my_profile");
        String profile = app.screenText();
        assertTrue(profile, profile.contains("Ada Keller"));
        assertFalse(profile, profile.contains(askToLogin));

        app.open("/logout");
        // In an AlertDialog, button1 is the positive button, so this click confirms the logout.
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(android.R.id.button1).performClick();
        // the app starts again from its launcher (LogoutHelper.restart)
        app.settle(8000);

        // The profile is opened again after the restart, so it is read with the session ended.
        app.open("/my_profile");
        String after = app.screenText();
        assertTrue(after, after.contains(askToLogin));
        assertFalse(after, after.contains("Ada Keller"));
    }
}
