/*
 * Puts a sort-tab fragment into the container from the multi-event base layout, with the launching
 * intent's extras as its arguments.
 */
package com.selbero.azimov;

import android.os.Bundle;

import com.selbero.azimov.multievent.SortTabFragment;

/**
 * The events of one multi-event category, one tab per sort order (SortTabFragment). The intent's
 * extras (EXTRA_CATEGORY, KEY_ARRAY_NAMES) are the fragment's arguments.
 */
public class MultiEventCategoryActivity extends MultiEventBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity already holds its fragment, so a new one is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            SortTabFragment fragment = new SortTabFragment();
            // An intent without extras still gets an empty Bundle, so the fragment never sees null
            // arguments.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.layout, fragment).commit();
        }
    }
}
