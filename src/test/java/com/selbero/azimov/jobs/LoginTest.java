/*
 * Checks the /login form against the test server: a wrong password must bring the generic login
 * error, and then the correct one logs the sample user in so /my_profile shows her name. The
 * static login helper is shared with other tests, which call it after launching DualPanelActivity.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login (/login): the sample user of server.sql logs in (her profile shows); a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Types the credentials into the login form of /login and presses its button, as a user would. */
    static void login(AppDriver app, String email, String password) {
        // open returns the activity showing /login; its e-mail and password fields are reached
        // through their TextInputLayouts.
        Activity shown = app.open("/login");
        ((TextInputLayout) shown.findViewById(R.id.til_username)).getEditText().setText(email);
        ((TextInputLayout) shown.findViewById(R.id.til_password)).getEditText().setText(password);
        shown.findViewById(R.id.login).performClick();
        // Four seconds let the login request and its result come in before the caller reads the
        // screen.
        app.settle(4000);
    }

    @Test
    public void theSampleUserLogsInAfterAWrongPasswordIsRefused() {
        app.launch(DualPanelActivity.class);

        // the product (ProductCustom) logs in through the proxy auth, which refuses with its toast
        login(app, "ada.keller@example.org", "wrong-password");
        String refused = app.screenText();
        assertTrue(refused, refused.contains(LocalizedStrings.getGenericLoginErrorMessage()));

        // The same form is filled again in the same app, this time with the right password.
        login(app, "ada.keller@example.org", "demo2026");
        app.open("/my_profile");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Ada Keller"));
    }
}
