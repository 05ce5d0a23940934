/*
 * Tab container for the sort pages: it builds a SortPagerAdapter from its own arguments and
 * forwards permission results to each page.
 */
package com.selbero.azimov.multievent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.fragments.TabPagerFragment;

public class SortTabFragment extends TabPagerFragment {

    @Override
    protected PagerAdapter createAdapter() {
        return new SortPagerAdapter(getFragmentManager(), getArguments());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final String[] names = getArguments().getStringArray("KEY_ARRAY_NAMES");
        if (names == null) {
            return;
        }

        // The label count stands in for the page count, the same value SortPagerAdapter.getCount
        // returns; a null fragment at any index is skipped.
        for (int j = 0; j < names.length; j++) {
            // forward the result to each page
            final Fragment fragment = getFragment(j);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
