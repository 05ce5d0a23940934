/*
 * Walks the game from login to leaderboard in one long test, because each step needs the server
 * state the step before left. The helpers act through real widgets: enterCode fills the add-code
 * dialog, logIn fills the game's login dialog, actionRow finds an action by its label, tapMenuItem
 * opens the drawer, and header reads a header value. Toasts carry the results: enterCode and logIn
 * record ShadowToast's count before clicking, and waitUntil polls until it grows. That way each
 * assertion reads the toast just produced.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Game (/game): a logged-out user is asked to log in; the sample user logs in with the game's own
 * button (a wrong password is refused), sees the actions and the header's rank and points, enters
 * a person's code (a wrong one is refused) and scores, the person joins her network, her own code
 * shows, she opens an action, and sees the leaderboard and the rules. Opening the app again and
 * tapping menu items score too, each item once.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Taps the game's add button and types the code into its dialog, as a user would. */
    private void enterCode(String code) {
        app.top().findViewById(R.id.fab_expand_menu_button).performClick();
        // getLatestDialog assumes the click opened the dialog at once. The dialog's view is cast
        // to EditText, so its content must be that single field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        // Counting before the click lets waitUntil tell a new toast from an earlier one, even when
        // both have the same text.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Lets the app run, as a user waits, until the condition holds (at most 30 s). */
    private void waitUntil(java.util.function.BooleanSupplier condition) {
        // 120 rounds of a 250 ms settle make the 30 s cap. On timeout the loop ends without
        // failing, and the assertion that follows reports the failure.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            app.settle(250);
        }
    }

    private String header(int id) {
        // Reads from the current top activity on every call, so it follows screen changes. A
        // missing id gives a NullPointerException.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** The action row whose label is the given text (the actions tab's list). */
    private static View actionRow(View view, String label) {
        // view.findViewById searches the whole subtree, so at each level it looks at the first
        // label found beneath. Recursing into the children reaches later labels. The outermost
        // view whose first label matches is returned, and the caller clicks that row.
        TextView text = view.findViewById(R.id.game_action_label);
        if (text != null && label.contentEquals(text.getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = actionRow(((ViewGroup) view).getChildAt(i), label);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Types the email and password into the login dialog the game's button opens and presses Log in. */
    private void logIn(Dialog dialog, String password) {
        ((TextInputLayout) dialog.findViewById(R.id.til_username)).getEditText().setText("ada.keller@example.org");
        ((TextInputLayout) dialog.findViewById(R.id.til_password)).getEditText().setText(password);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.login).performClick();
        // The wait ends at a new toast or at the actions list's text, whichever comes first, so
        // the same helper serves both the refused and the accepted password.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts || app.screenText().contains("Scan a code"));
    }

    /** Opens the drawer menu at its top and taps the item, as a person would. */
    private void tapMenuItem(String title) {
        ((RecyclerView) app.top().findViewById(R.id.rv_menu_items)).scrollToPosition(0);
        ((DrawerLayout) app.top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        app.settle(500);
        app.tap(title);
    }

    @Test
    public void theSampleUserLogsInScoresWithABoothCodeAndSeesTheLeaderboard() throws Exception {
        app.launch(DualPanelActivity.class);
        // If open returns null the screen text is empty, so the assertion below fails with an
        // empty message instead of a NullPointerException.
        String screen = app.open("/game") == null ? "" : app.screenText();
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.game_login_btn)));

        app.tap(RuntimeEnvironment.getApplication().getString(R.string.game_login_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog is reused for the second attempt, so a refused login must leave it open.
        logIn(dialog, "wrong-password");
        assertEquals(LocalizedStrings.getGenericLoginErrorMessage(), ShadowToast.getTextOfLatestToast().toString());
        logIn(dialog, "demo2026");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Scan a code"));
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.game_header_stats_my_rank)));
        assertEquals("0", header(R.id.game_header_stats_my_points_value));
        // Only the rank prefix is compared, so the number of players after the slash may change
        // without failing the test.
        assertTrue(header(R.id.game_header_stats_my_rank_value).startsWith("1/"));

        enterCode("X-0000");
        assertEquals("This code is not valid.", ShadowToast.getTextOfLatestToast().toString());
        // An invalid code comes first, so the points are still 0 when the valid one raises them to
        // 10.
        enterCode("B-1002");
        assertEquals("+10 points", ShadowToast.getTextOfLatestToast().toString());
        assertEquals("10", header(R.id.game_header_stats_my_points_value));
        assertTrue(header(R.id.game_header_stats_my_rank_value).startsWith("1/"));
        waitUntil(() -> app.screenText().contains("Ben Ortiz"));
        screen = app.screenText();
        assertTrue(screen, screen.contains("Ben Ortiz"));

        ((androidx.viewpager.widget.ViewPager) app.top().findViewById(R.id.view_pager)).setCurrentItem(2);
        app.settle(2000);
        assertEquals("B-1001", header(R.id.game_my_code_numeric_code));
        assertTrue(((ImageView) app.top().findViewById(R.id.game_my_code_qr_code)).getDrawable() != null);
        ((androidx.viewpager.widget.ViewPager) app.top().findViewById(R.id.view_pager)).setCurrentItem(0);
        app.settle(2000);

        actionRow(app.top().getWindow().getDecorView(), "Scan a code").performClick();
        app.settle(2000);
        screen = app.screenText();
        assertTrue(screen, screen.contains("Scan a code at a booth."));

        app.open("/leaderboard");
        screen = app.screenText();
        // The indexOf comparison checks that the logged-in user ranks above the other player. The
        // line below expects rank, name and points on consecutive lines.
        assertTrue(screen, screen.indexOf("Ada Keller") < screen.indexOf("Ben Ortiz"));
        assertTrue(screen, screen.contains("#1\nAda Keller\n10"));
        // once the login has brought the attendee database, a row opens the player's profile
        app.openUntilShown("/attendees", "Ben Ortiz");
        app.open("/leaderboard");
        app.tap("Ben Ortiz");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Lumen Data"));

        app.open("/game_rules");
        WebView rules = app.top().findViewById(R.id.game_rules);
        // The rules are loaded from a file URL. The file behind the WebView's last loaded URL is
        // read as UTF-8 and checked for its heading.
        String html = new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(java.net.URI.create(shadowOf(rules).getLastLoadedUrl()))), "UTF-8");
        assertTrue(html, html.contains("Game rules"));

        // A process restart followed by a new launch counts as opening the app again. The second
        // Events tap checks that a menu item scores only once.
        app.restartProcess();
        app.launch(DualPanelActivity.class);
        tapMenuItem("Events");
        tapMenuItem("Indexes");
        tapMenuItem("Events");
        app.open("/game");
        // Waits for the exact total because the menu scoring is reported back some time later. The
        // explore line shows 2 items after three taps on two distinct items.
        waitUntil(() -> header(R.id.game_header_stats_my_points_value).equals("17"));
        screen = app.screenText();
        assertTrue(screen, screen.contains("1/2\nOpen the app") && screen.contains("2/20\nExplore"));
        assertEquals("17", header(R.id.game_header_stats_my_points_value));
    }
}
