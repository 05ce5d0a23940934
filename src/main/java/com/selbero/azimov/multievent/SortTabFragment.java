package com.selbero.azimov.multievent;

import androidx.e.a.d_2;
import androidx.viewpager.widget.a_2;

import com.selbero.azimov.fragments.TabPagerFragment;

public class SortTabFragment extends TabPagerFragment {

    @Override
    protected a_2 createAdapter() {
        // The pager adapter reads its names and category from this fragment's own arguments.
        return new SortPagerAdapter(v(), m());
    }

    @Override
    public void a(int requestCode, final String[] permissions, int[] grantResults) {
        super.a(requestCode, permissions, grantResults);

        final String[] names = m().getStringArray("KEY_ARRAY_NAMES");
        if (names == null) {
            return;
        }

        // The loop runs once per tab name; pages that have not been created yet are skipped.
        for (int j = 0; j < names.length; j++) {
            // forward the result to each page
            final d_2 fragment = getPageFragment(j);
            if (fragment != null) {
                fragment.a(requestCode, permissions, grantResults);
            }
        }
    }
}
