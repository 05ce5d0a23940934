/*
 * Builds one page per sort order for a category: position 0 is the date list, 1 the distance list
 * and 2 the name list. The category id and tab labels come from the arguments bundle. Each created
 * fragment gets the category plus its SortOrder.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.fragments.CategoryEventsFragment;
import com.selbero.azimov.fragments.NearbyEventsFragment;
import com.selbero.azimov.fragments.UpcomingPreviousEventsFragment;

public class SortPagerAdapter extends FragmentStatePagerAdapter {
    private final int category;
    private final String[] names;

    SortPagerAdapter(FragmentManager fm, Bundle pageArguments) {
        super(fm);

        this.names = pageArguments.getStringArray("KEY_ARRAY_NAMES");
        // Set to -1 when the bundle has no category, and that value is still passed on to every
        // page.
        this.category = pageArguments.getInt("EXTRA_CATEGORY", -1);
    }

    @Override
    public Fragment getItem(int position) {

        if (names == null) {
            return null;
        }

        Fragment fragment = null;
        // A new bundle is built on each call, so pages never share one Bundle.
        final Bundle fragmentArguments = new Bundle();
        fragmentArguments.putInt("EXTRA_CATEGORY", category);

        switch (position) {
            case 0:
                fragment = new UpcomingPreviousEventsFragment();
                fragmentArguments.putSerializable("EXTRA_SORT", CachePidTable.SortOrder.DATE);
                break;
            case 1:
                fragment = new NearbyEventsFragment();
                fragmentArguments.putSerializable("EXTRA_SORT", CachePidTable.SortOrder.DISTANCE);
                break;
            case 2:
                fragment = new CategoryEventsFragment();
                fragmentArguments.putSerializable("EXTRA_SORT", CachePidTable.SortOrder.NAME);
                break;
        }

        // Positions past 2 leave fragment null, so for a labels array longer than three, getItem
        // returns null for the extra positions.
        if (fragment != null) {
            fragment.setArguments(fragmentArguments);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // This assumes names is not null; the null check in getItem(int) does not guard this method.
        return names.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the labels array by position, so its order must match the switch in
        // getItem.
        return names[position];
    }
}
