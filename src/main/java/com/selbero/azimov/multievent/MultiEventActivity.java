/*
 * Entry screen that, on first creation, adds a TabbedEventsFragment with an All tab, plus date,
 * distance and alphabetical tabs when the tile style's isIconVisible flag is set. Tab 0 starts
 * selected.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import com.selbero.azimov.R;
import com.selbero.azimov.MultiEventBaseActivity;

import java.util.ArrayList;

public class MultiEventActivity extends MultiEventBaseActivity {

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation because the fragment manager restores the existing fragment;
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final TileStyle tileStyle = new TileStyle(this);
            final ArrayList<SortTab> tabs = new ArrayList<>();
            tabs.add(SortTab.create("All", SortTab.SortType.NONE));
            if (tileStyle.isIconVisible()) {
                tabs.add(SortTab.create("Date", SortTab.SortType.DATE));
                tabs.add(SortTab.create("Distance", SortTab.SortType.DISTANCE));
                tabs.add(SortTab.create("Alphabetical", SortTab.SortType.ALPHABETICAL));
            }
            final TabbedEventsFragment fragment = TabbedEventsFragment.newInstance(tabs, 0);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout, fragment)
                    .commit();
        }
    }
}
