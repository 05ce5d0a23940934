/*
 * Stars sessions through the UI and checks that /favorites lists exactly those. starOnSchedule,
 * also used by FavoriteSyncTest, opens /schedule and finds the session's list row with findRow. If
 * the row is not on the day shown, it switches to the last day tab, then clicks the row's favorite
 * view. find is the generic search used to reach the day tabs. The second test stars a session
 * from its detail page instead, by tapping the upper-cased localized add-favorite label.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Favorites: sessions starred on their /schedule rows, or on their detail page's favorite row, show
 * in /favorites; the others don't.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Taps the star of the /schedule row showing the given session title. */
    static void starOnSchedule(AppDriver app, String title) {
        Activity shown = app.open("/schedule");
        View row = findRow(shown.getWindow().getDecorView(), title);
        // At first only the day shown is searched. A title on neither that day nor the last day
        // fails the assertion below with the screen text.
        if (row == null) {
            // on a later day: the user taps the schedule's last day tab
            TabLayout days = find(shown.getWindow().getDecorView(), TabLayout.class);
            // Clicking the tab's view, instead of selecting the tab in code, switches the list
            // through the same listener a user's tap would. With three tabs, for example, this is
            // index 2.
            days.getTabAt(days.getTabCount() - 1).view.performClick();
            app.settle(1000);
            row = findRow(shown.getWindow().getDecorView(), title);
        }
        assertTrue("no schedule row " + title + "\n" + app.screenText(), row != null);
        row.findViewById(R.id.favorite).performClick();
        app.settle(1000);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, children in index order, and the first shown view of the type
        // wins. A hidden match is passed over, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findRow(View view, String title) {
        // A row is a direct child of a ListView that contains a favorite view. The search does not
        // descend into such a row. It returns the row only if the name text equals the title
        // exactly, so a longer title that merely contains the search string does not match.
        if (view.getParent() instanceof ListView && view.findViewById(R.id.favorite) != null) {
            TextView name = view.findViewById(R.id.name);
            return name != null && title.contentEquals(name.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRow(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sessionsStarredOnTheScheduleShowInFavorites() {
        app.launch(DualPanelActivity.class);

        starOnSchedule(app, "Opening keynote");
        starOnSchedule(app, "Offline-first Android apps");

        app.open("/favorites");
        app.settle(1000);
        String favorites = app.screenText();
        assertTrue(favorites, favorites.contains("Opening keynote"));
        assertTrue(favorites, favorites.contains("Offline-first Android apps"));
        // A session that was never starred must be absent, which shows the list holds only stars
        // and not the whole schedule.
        assertFalse(favorites, favorites.contains("Closing panel"));
    }

    @Test
    public void aSessionStarredOnItsDetailPageShowsInFavorites() {
        app.launch(DualPanelActivity.class);
        app.open("/schedule");
        app.tap("Offline-first Android apps");

        // the detail's favorite row (AddFavoriteSection): a tap on it stars the session, and the
        // row says so at once
        app.tap(LocalizedStrings.getFavoriteAddText("event").toUpperCase());
        String detail = app.screenText();
        assertTrue(detail, detail.contains(LocalizedStrings.getFavoriteAddedText("event").toUpperCase()));

        app.open("/favorites");
        app.settle(1000);
        String favorites = app.screenText();
        assertTrue(favorites, favorites.contains("Offline-first Android apps"));
        // The session starred only in the other test is the control here: this test's fresh app
        // has not starred it.
        assertFalse(favorites, favorites.contains("Opening keynote"));
    }
}
