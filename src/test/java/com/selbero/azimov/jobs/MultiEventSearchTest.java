/*
 * Opens the multi-event picker from the main screen and its search screen from the search menu
 * item, then types queries into the SearchView. One word must find one event only, and a word with
 * no match must show the empty title. A third word, with the DB picker setting on, finds an event
 * that is then tapped, unlocked with its password and opened in a new DualPanelActivity. The
 * second test checks a found event's start date. settleUntil replaces fixed waits where the timing
 * depends on the server.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.pritelor.multievent.view.MEGActivity;
import com.pritelor.multievent.view.search.MEGSearchActivity;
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

/** Multi-event search (MEGSearchActivity): a typed word finds an event; no match shows the empty state; a found event tapped opens it. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class MultiEventSearchTest {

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
    public void aTypedWordFindsAnEvent() {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = app.launch(DualPanelActivity.class);
        new MultiEventLauncher(main).openEventList();
        app.settle(4000);
        assertTrue(app.screenText(), app.top() instanceof MEGActivity);
        // The search screen is reached through the picker's search menu item.
        shadowOf(app.top()).clickMenuItem(R.id.menu_item_search);
        app.settle(1000);
        assertTrue(app.screenText(), app.top() instanceof MEGSearchActivity);

        SearchView search = app.top().findViewById(R.id.sv_search);
        // setQuery with submit false only types the word; the results follow from the typed text
        // after settling.
        search.setQuery("amsterdam", false);
        app.settle(2000);
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Data Summit 2027"));
        assertFalse(screen, screen.contains("Demo Conference 2026"));

        search.setQuery("opera", false);
        app.settle(2000);
        screen = app.screenText();
        assertFalse(screen, screen.contains("Data Summit 2027"));
        assertTrue(screen, screen.contains(context.getString(R.string.SEMANTICS_multi_event_search_empty_title)));

        // a found event, tapped, opens as in the picker: its password (EventPidOpener), then the switch
        app.setEventSetting("ANDROID_CONFIG_multi_db_picker", "true");
        // The setting is changed before this query, so the tap on the found event opens it through
        // the picker's path.
        search.setQuery("lyon", false);
        settleUntil(() -> app.screenText().contains("Developer Days 2026"));
        Activity searchScreen = app.top();
        // MultiEventSwitchTest's tap helper clicks the view showing this text within the search
        // screen's view tree.
        MultiEventSwitchTest.tap(searchScreen.getWindow().getDecorView(), "Developer Days 2026");
        // the host hands the finished search screen's result back to the picker, as the platform does
        settleUntil(() -> !(app.top() instanceof MEGSearchActivity));
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's text field takes the event's password before the localized OK is tapped.
        MultiEventSwitchTest.find(dialog, EditText.class, null).setText("devdays");
        MultiEventSwitchTest.tap(dialog, context.getString(R.string.ok));
        settleUntil(() -> app.screenText().contains("Kotlin coroutines workshop"));
        screen = app.screenText();
        // A new DualPanelActivity, not the one launched at the start, must be on top and show the
        // chosen event's content.
        assertTrue(screen, app.top() instanceof DualPanelActivity && app.top() != main);
        assertTrue(screen, screen.contains("Kotlin coroutines workshop"));
    }

    @Test
    public void aFoundEventsDatesStartWithItsStart() {
        Activity main = app.launch(DualPanelActivity.class);
        new MultiEventLauncher(main).openEventList();
        app.settle(4000);
        shadowOf(app.top()).clickMenuItem(R.id.menu_item_search);
        app.settle(1000);

        SearchView search = app.top().findViewById(R.id.sv_search);
        search.setQuery("amsterdam", false);
        app.settle(2000);
        // the stand-in's Data Summit 2027 starts 90 days after its start, ends a day later
        String start = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(90)
                .format(java.time.format.DateTimeFormatter.ofPattern("MMM d", java.util.Locale.US));
        String screen = app.screenText();
        // The found event's line must read "Amsterdam | " followed by its start date.
        assertTrue(screen, screen.contains("Amsterdam | " + start));
    }

    /** Lets the app run until the condition holds, as a user waits for a screen (at most 30 s). */
    private void settleUntil(java.util.function.BooleanSupplier shown) {
        // The condition is checked before each 250 ms settle. After 30 s the loop simply returns
        // even if the condition never held, and the caller's next step reports the failure.
        for (long end = System.currentTimeMillis() + 30000; !shown.getAsBoolean() && System.currentTimeMillis() < end; ) {
            app.settle(250);
        }
    }
}
