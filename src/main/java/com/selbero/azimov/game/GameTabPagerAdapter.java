package com.selbero.azimov.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

/**
 * Pages the game tabs; a logged-out user sees one login page.
 */
public class GameTabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<GameTab> tabs;

    public GameTabPagerAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
        super(fm);

        this.tabs = tabs;
    }

    private boolean isTabsEnabled() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    @Override
    public Fragment getItem(int position) {
        // Logged in with no tabs, getCount is 0, so this login fallback is never reached.
        return isTabsEnabled() && !tabs.isEmpty() ? tabs.get(position).createFragment() : new GameLoginFragment();
    }

    public void setTabs(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The login page has its own id, so after the login the first tab is not the kept login page.
        return isTabsEnabled() ? position : -1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are looked up again by item id, so the login page is swapped out when the state changes.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Login state is read on each call, so after it changes notifyDataSetChanged must be
        // called.
        return isTabsEnabled() ? tabs.size() : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return isTabsEnabled() && !tabs.isEmpty() ? tabs.get(position).getLabel() : "";
    }
}
