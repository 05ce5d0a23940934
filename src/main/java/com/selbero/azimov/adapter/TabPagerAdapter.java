package com.selbero.azimov.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selbero.azimov.navigation.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter to handle showing a list of tabbed fragments
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    // the fragments
    private List<Nav> fragments = new ArrayList<Nav>();
    
    // the current fragment
    private Fragment currentFragment = null;

    /**
     * Create a new Tabbed page adapter
     * 
     * @param fm the fragement manager to use
     */
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
        Nav nav = fragments.get(position);

        // A null entry yields a null fragment and an empty page title.
        return nav != null ? nav.createFragment() : null;
    }
    
    /**
     * Apply the fragments to the adapter
     * 
     * @param fragments the fragments to apply
     */
    public void setFragments(List<Nav> fragments) {
        if (fragments != null) {
            // The caller's list is stored without copying, so later changes to it alter the pages;
            // notifyDataSetChanged must still be called for those changes to appear.
            this.fragments = fragments;
            
        } else {
            // Clearing affects the list currently held, which may be one previously passed in by a
            // caller.
            this.fragments.clear();
        }
        
        notifyDataSetChanged();
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return fragments.size();
    }
    
    /* (non-Javadoc)
     * @see androidx.fragment.app.FragmentPagerAdapter#setPrimaryItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        Fragment fragment = (Fragment) object;

        // This tracks the page the pager last made primary, for getCurrentFragment.
        if (fragment != this.currentFragment) {
            currentFragment = fragment;            
        }
    }

    /* (non-Javadoc)
     * @see androidx.viewpager.widget.PagerAdapter#getPageTitle(int)
     */
    @Override
    public CharSequence getPageTitle(int position) {
        Nav nav = fragments.get(position);
        return nav != null ? nav.getDisplayTitle() : "";
    }

    /**
     * @return the currentFragment
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
    
    /**
     * Get the associated fragment. If you call getItem
     * you will get an actual fragment instance not
     * the navigation pair
     * 
     * @param index the fragment item
     * @return the to fragment navigation data
     */
    public Nav getFragmentItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside the current list.
        return fragments.get(index);
    }
}
