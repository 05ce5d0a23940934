/*
 * Pager adapter that turns a list of Nav tabs into child fragments, keeping only those that
 * implement SearchTab. FragmentPagerAdapter registers each fragment in the FragmentManager under a
 * tag, so instantiateItem records the tag for each position and findSearchFragment uses it to find
 * the live fragment later. The listener is told once, after the first finishUpdate, that the tabs
 * are ready.
 */
package com.pritelor.screen.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pritelor.screen.search.tab.SearchTab;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    
    private final FragmentManager fragmentManager;
    private List<Nav> tabs = new ArrayList<>();
    private SearchTabListener listener;
    /**
     * Maps position to fragment tag and is filled in instantiateItem; a position with no entry
     * makes findSearchFragment return null.
     */
    private SparseArray<String> tabTags = new SparseArray<>();
    private boolean initialized = false;
    
    public SearchPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public Fragment getItem(final int position) {
        // Stays null when the position is out of range or when the Nav's fragment is not a
        // SearchTab.
        Fragment fragment = null;
        
        final var tab = getTab(position);
        
        if (tab != null) {
            final var created = tab.createFragment();
            
            if (created instanceof SearchTab) {
                fragment = created;
            }
        }
        
        return fragment;
    }
    
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The superclass either reuses the fragment already registered for this position or
        // creates one through getItem; either way, its tag is recorded here.
        final var fragment = (Fragment) super.instantiateItem(container, position);
        
        if (fragment != null) {
            tabTags.put(position, fragment.getTag());
        }
        
        return fragment;
    }
    
    public void setListener(final SearchTabListener listener) {
        this.listener = listener;
    }
    
    /**
     * A null list clears the current tabs; otherwise the caller's list is kept by reference, not
     * copied.
     */
    public void setTabs(final List<Nav> tabList) {
        if (tabList != null) {
            tabs = tabList;
        } else {
            tabs.clear();
        }
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return tabs.size();
    }
    
    @Override
    public void finishUpdate(final ViewGroup container) {
        super.finishUpdate(container);
        
        // initialized is never reset, so later updates, including those triggered by setTabs, do
        // not fire onTabsReady again.
        if (!initialized) {
            initialized = true;
            
            if (listener != null) {
                listener.onTabsReady();
            }
        }
    }
    
    @Override
    public CharSequence getPageTitle(final int position) {
        final var tab = getTab(position);
        return tab != null ? tab.getDisplayTitle() : "";
    }
    
    public Nav getTab(final int position) {
        // Out-of-range positions, such as -1 or tabs.size(), return null instead of throwing.
        return position >= 0 && position < tabs.size() ? tabs.get(position)
            : null;
    }
    
    public SearchTab findSearchFragment(final int position) {
        final var tag = tabTags.get(position);
        
        if (Util.isNotBlank(tag)) {
            final var fragment = fragmentManager.findFragmentByTag(tag);
            
            if (fragment != null && fragment instanceof SearchTab) {
                final var searchTab = (SearchTab) fragment;
                // Every successful lookup also marks the tab active, even when the caller only
                // wants to read from it.
                searchTab.setActive(true);
                
                return searchTab;
            }
        }
        
        return null;
    }
    
    /**
     * Easy callback for when tabs are ready
     */
    public interface SearchTabListener {
        void onTabsReady();
    }
    
}
