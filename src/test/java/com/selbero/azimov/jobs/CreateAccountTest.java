package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Create account (/create_account): the form shows the fields of CONFIG_create_account_fields;
 * an empty required field gets its own message; the filled form creates the account on the
 * server, which then logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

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
    public void theFilledFormCreatesAnAccountThatLogsIn() {
        app.launch(DualPanelActivity.class);
        Activity shown = app.open("/create_account");
        ViewGroup rows = shown.findViewById(R.id.ll_rows);
        assertEquals(4, rows.getChildCount());
        TextInputLayout firstName = (TextInputLayout) rows.getChildAt(0);
        assertEquals("First name", firstName.getHint().toString());
        ((TextInputLayout) rows.getChildAt(1)).getEditText().setText("Cleo");
        ((TextInputLayout) rows.getChildAt(2)).getEditText().setText("cleo.new@example.org");
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_password)).setText("secret42");
        ((EditText) rows.getChildAt(3).findViewById(R.id.et_confirm_password)).setText("secret42");

        shown.findViewById(R.id.btn_action).performClick();
        app.settle(1000);
        assertEquals("Please enter your first name", String.valueOf(firstName.getError()));

        firstName.getEditText().setText("Cleo");
        shown.findViewById(R.id.btn_action).performClick();
        app.settle(3000);

        LoginTest.login(app, "cleo.new@example.org", "secret42");
        String screen = app.screenText();
        assertTrue(screen, screen.contains(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.Login_successful)));
    }
}
