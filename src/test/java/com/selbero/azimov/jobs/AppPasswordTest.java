/*
 * Sets app_password directly in the event database, restarts the process and launches Loader,
 * which must then show a PasswordDialog. The helpers poll for that dialog, fill its password field
 * and press OK. A wrong password must leave a refusal dialog showing over Loader. After that
 * dialog is dismissed, the right password must reach DualPanelActivity.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.view.PasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * App password (the event's app_password): once the event sets one, the next start asks for it;
 * a wrong password is refused, the right one opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPasswordTest {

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
    public void aWrongPasswordIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        app.launch(DualPanelActivity.class);
        // the organiser sets a password in the event's settings
        DatabaseManager.getOpenDatabase().getDatabase().execSQL(
                "UPDATE settings SET value = ? WHERE key = 'app_password'", new Object[] {"open sesame"});

        // A restart is needed because the password is asked for on the next start, not in the
        // running one.
        app.restartProcess();
        app.launch(Loader.class);
        type(passwordDialog(), "sesame");
        // After a wrong password, the newest dialog is the refusal rather than the PasswordDialog.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(context.getString(R.string.password_error),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertTrue(String.valueOf(app.top()), app.top() instanceof Loader);

        // button1 is the dialog's positive button; after the refusal is closed, passwordDialog
        // polls again for a showing password dialog.
        refused.findViewById(android.R.id.button1).performClick();
        type(passwordDialog(), "open sesame");
        app.settle(5000);
        assertTrue(String.valueOf(app.top()), app.top() instanceof DualPanelActivity);
    }

    /**
     * Polls up to 100 times with settle(200) in between and returns the newest dialog once it is a
     * showing PasswordDialog; otherwise it fails with the screen text.
     */
    private Dialog passwordDialog() {
        for (int i = 0; i < 100; i++) {
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown instanceof PasswordDialog && shown.isShowing()) {
                return shown;
            }
            app.settle(200);
        }
        throw new AssertionError("no password asked\n" + app.screenText());
    }

    /** Types the password into the dialog's password field and taps OK. */
    private void type(Dialog dialog, String password) {
        String ok = RuntimeEnvironment.getApplication().getString(R.string.ok);
        for (View view : views(dialog.getWindow().getDecorView())) {
            // The mask test matches any input type that carries the password variation bit,
            // whatever class bits come with it.
            if (view instanceof EditText && view.isShown()
                    && (((EditText) view).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
                ((EditText) view).setText(password);
            }
        }
        // Buttons are clicked in a second pass, so the password is already set before OK runs;
        // every button whose text equals the ok string is clicked.
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof Button && ok.contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
        app.settle(1000);
    }

    /**
     * Collects the view and all of its descendants depth first, each parent before its children.
     */
    private static java.util.List<View> views(View view) {
        java.util.List<View> all = new java.util.ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
