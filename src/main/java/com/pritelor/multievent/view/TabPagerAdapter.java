package com.pritelor.multievent.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pritelor.multievent.MultiEventComponentContract;

import java.util.List;

/**
 * Makes a fresh fragment for each tab position, with the tab's type as list_type.
 */
class TabPagerAdapter extends FragmentStatePagerAdapter {

    private final MultiEventComponentContract model;
    private final List<TabEntry> tabs;

    TabPagerAdapter(
            MultiEventComponentContract model,
            FragmentManager fragmentManager,
            List<TabEntry> tabs
    ) {
        super(fragmentManager);
        this.model = model;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Position must lie between 0 and tabs.size() - 1.
        bundle.putString("list_type", tabs.get(position).getType());
        // A new fragment is made on every call; the pager keeps its state.
        Fragment f = model.createEventFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
