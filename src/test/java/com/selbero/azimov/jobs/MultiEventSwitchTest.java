/*
 * Drives the event picker end to end. With the multi-database picker setting on, it opens the
 * event list and taps an inactive event, which must show the coming-soon dialog. It then taps an
 * active event and types a wrong password, which must show the login failure text. A retry with
 * the right password must end on a new DualPanelActivity showing the second event's session and
 * menu. The static helpers walk the view tree depth first: find returns the first shown view of a
 * type (and text), tap climbs from it to the nearest ancestor with a click listener, and dialog
 * and dialogText read the latest dialog, which must be showing.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Multi-event: picking an event in the picker goes through EventPidOpener's gates (coming soon for
 * an inactive event, the event password of pid_<pid>_credentials, a wrong one refused), then
 * MultiEventNavigator switches the database and restarts into the second event.
 */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class MultiEventSwitchTest {

    /**
     * A new driver for each test, started before it and stopped after it, so nothing carries from
     * one test to the next.
     */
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
    public void pickingAnEventPassesItsGatesAndSwitchesToIt() {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = app.launch(DualPanelActivity.class);
        // the cluster's multi-event app: the event database is the one the user picks
        app.setEventSetting("ANDROID_CONFIG_multi_db_picker", "true");
        new MultiEventLauncher(main).openEventList();
        // Gives the catalogue time to load before its rows are searched; tap fails its assertion
        // when no shown view holds the text.
        app.settle(4000);

        // Searched in the top activity's window, since the event rows are not inside a dialog.
        tap(app.top().getWindow().getDecorView(), "Data Summit 2027");
        app.settle(1000);
        // The coming-soon gate is a dialog, so the text is read from the latest dialog; the whole
        // screen text is only the failure message.
        assertTrue(app.screenText(), dialogText().contains(context.getString(R.string.multievent_coming_soon)));
        // Dismisses the gate so the next tap reaches the event list again.
        tap(dialog(), context.getString(R.string.ok));

        tap(app.top().getWindow().getDecorView(), "Developer Days 2026");
        app.settle(1000);
        // A wrong password first, so the test proves the gate refuses it before the right one is
        // accepted.
        typePassword("guess");
        app.settle(1000);
        assertTrue(app.screenText(), dialogText().contains(LocalizedStrings.getLoginFailureMessage()));
        // Try again brings back a password dialog, which typePassword then reads as the latest
        // dialog.
        tap(dialog(), context.getString(R.string.login_try_again));
        app.settle(1000);
        typePassword("devdays");
        // The longest wait in the test, since the database switch and restart into the second
        // event happen here.
        app.settle(15000);

        String screen = app.screenText();
        // A DualPanelActivity that is not the original instance shows the app restarted instead of
        // staying where it was.
        assertTrue(screen, app.top() instanceof DualPanelActivity && app.top() != main);
        assertTrue(screen, screen.contains("Kotlin coroutines workshop"));
        // The menu must belong to the second event, not only the screen content.
        assertTrue(screen, app.menuText().contains("Workshops"));
    }

    private void typePassword(String password) {
        // the event password dialog shows the password field only
        View dialog = dialog();
        // A null text makes find take the first shown EditText whatever it holds, which works
        // because the dialog has only the password field.
        find(dialog, EditText.class, null).setText(password);
        tap(dialog, RuntimeEnvironment.getApplication().getString(R.string.ok));
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog can still return a dialog that was dismissed; isShowing rules that out,
        // so a stale dialog is never read.
        assertTrue("no dialog shows", d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    private static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(dialog(), out);
        return out.toString();
    }

    /**
     * Depth first, each view before its children; buttons and EditTexts add their text too, as
     * they are TextView subclasses, and hidden views are not skipped.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the view showing the text (or the clickable view holding it). */
    static void tap(View root, String text) {
        // Only a shown TextView whose whole text equals the given one matches, so a substring does
        // not.
        View v = find(root, TextView.class, text);
        assertTrue("nothing shows " + text, v != null);
        // A label often sits inside a clickable row, so the loop climbs to the first ancestor with
        // a click listener; at the root it stops and clicks whatever it reached.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Returns the first match in depth-first order, so of two shown views with the same text the
     * earlier one in the tree wins, or null when none matches. A non-null text requires a TextView
     * type, or the cast throws.
     */
    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && v.isShown()
                && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
