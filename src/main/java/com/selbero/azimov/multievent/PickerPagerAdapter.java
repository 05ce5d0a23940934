/*
 * Maps each tab label to a page fragment. The all-events, my-events and recently-viewed strings
 * each select their own fragment, compared case-insensitively against the current localized
 * resources. Any other label also gets the all-events fragment, so unknown labels still produce a
 * page.
 */
package com.selbero.azimov.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.MultiEventCatalogFragment;
import com.selbero.azimov.fragments.MyEventsFragment;
import com.selbero.azimov.fragments.RecentEventsFragment;

class PickerPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private Context context;

    PickerPagerAdapter(FragmentManager fm, final String[] labels, final Context context) {
        super(fm);
        this.titles = labels;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // With no label array, every position yields no fragment.
        if (titles == null) {
            return null;
        }

        final String labelAtPosition = titles[position];

        if (labelAtPosition.equalsIgnoreCase(context.getString(R.string.multievent_picker_main_all_events))) {
            return createAllEventsFragment();
        } else if (labelAtPosition.equalsIgnoreCase(context.getString(R.string.multievent_picker_main_my_events))) {
            return new MyEventsFragment();
        } else if (labelAtPosition.equalsIgnoreCase(context.getString(R.string.multievent_catalog_header_recently_viewed))) {
            return new RecentEventsFragment();
        } else {
            return createAllEventsFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Protected so a subclass can change the fragment used both for the all-events label and for
     * unmatched labels.
     */
    protected Fragment createAllEventsFragment() {
        return new MultiEventCatalogFragment();
    }
}
