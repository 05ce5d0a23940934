/*
 * Shows the event picker as tabs whose labels come from the fragment arguments. The labels title
 * the pages and also decide, through PickerPagerAdapter, which fragment each page holds. Selecting
 * the tab whose label matches the my events string sends a signed-out user to HomeActivity.
 */
package com.selbero.azimov.multievent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.viewpager.widget.PagerAdapter;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.HomeActivity;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.fragments.TabPagerFragment;
import com.selbero.azimov.services.SyncPrefs;

/**
 * Shows the event picker tabs
 */
public class MultiEventPickerFragment extends TabPagerFragment {
    protected String[] names;
    protected Context context;

    /**
     * The labels travel in the arguments bundle, so they are still available when the system
     * recreates the fragment.
     */
    public static MultiEventPickerFragment newInstance(String[] labels) {
        final Bundle arguments = new Bundle();
        arguments.putStringArray("KEY_ARRAY_NAMES", labels);

        final MultiEventPickerFragment fragment = new MultiEventPickerFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // The match is on label text, case-insensitively, not on position, so the my events tab is
        // recognised wherever it sits in the array.
        final String tabName = names[position];
        if (tabName.equalsIgnoreCase(getString(R.string.multievent_picker_main_my_events))) {
            // determine if we are logged in or not before opening HomeActivity:
            // in demo mode a stored username means logged in, otherwise the sync token does
            boolean isLoggedIn = !TextUtils.isEmpty(ProductBase.getInstance().isDemoMode() ?
                    GlobalSettings.getInstance().getString("external_username", null) :
                    SyncPrefs.getDefaultSyncToken());

            if (!isLoggedIn) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createAdapter uses both names and context, so the adapter must not be created before
        // these are read here.
        names = getArguments().getStringArray("KEY_ARRAY_NAMES");
        context = getActivity();
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new PickerPagerAdapter(getFragmentManager(), names, context);
    }
}
