/*
 * Opens the debug route twice: after a wrong password the menu must stay hidden, and after the
 * right one it must show. The unlock helper fills the dialog's first text field, found by walking
 * its view tree rather than by id. It then presses the dialog's positive button and settles.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Debug screen (/debug): hidden behind its unlock password on a release build. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Types into the unlock dialog and presses Go, as a user would. */
    private void unlock(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with the screen text as message when no dialog is showing, instead of a null
        // pointer on the lines below.
        assertTrue(app.screenText(), dialog != null && dialog.isShowing());
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        // button1 is the platform id of an alert dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        app.settle(1000);
    }

    /**
     * Searches depth-first and returns the first EditText in the tree, or null when there is none;
     * a null result makes the setText call in unlock throw.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void debugMenuShowsOnlyAfterTheUnlockPassword() {
        app.launch(DualPanelActivity.class);
        app.open("/debug");
        unlock("letmein");
        String refused = app.screenText();
        // The Date and Time entry serves as the sign that the debug menu opened.
        assertFalse(refused, refused.contains("Date and Time"));

        // The route is opened again, since the refused attempt left the menu closed.
        app.open("/debug");
        unlock("<debug-password>");

        String screen = app.screenText();
        assertTrue(screen, screen.contains("Date and Time"));
    }
}
