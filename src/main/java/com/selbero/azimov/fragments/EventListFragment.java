package com.selbero.azimov.fragments;

import com.selbero.azimov.adapter.HeaderAdapter;
import com.selbero.azimov.favorites.VenueFavorites;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.util.QueryCursorLoader;

/**
 * list fragment backed by the venue favorites query
 */
public class EventListFragment extends BaseListFragment {

    @Override
    protected QueryCursorLoader createLoader() {
        // the types to list
        String[] types = m().getStringArray("type");

        // the projection
        String projection = VenueFavorites.getProjection();

        return VenueFavorites.buildVenueQuery(s(), projection, types);
    }

    /**
     * create the adapter for the list view
     */
    @Override
    public void onFragmentReady() {
        super.onFragmentReady();

        // on prepare
        onPrepareList();

        // Current adapter
        cursorAdapter = new HeaderAdapter(this, null);

        //Add the adapter to the section adapter
        sectionAdapter.a(cursorAdapter);

        //Hide the list
        a(false);

        //Load the data
        loadData();
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @com.g.a.h
    public void onStatusChange(FavoriteChange status) {
        refresh();
    }
}
