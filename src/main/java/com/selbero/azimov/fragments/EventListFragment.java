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
        String[] types = getArguments().getStringArray("type");

        // the projection
        String projection = VenueFavorites.getProjection();

        return VenueFavorites.buildVenueQuery(getActivity(), projection, types);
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
        mergeAdapter.addAdapter(cursorAdapter);

        //Hide the list
        setListShown(false);

        //Load the data
        loadData();
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }

    @com.squareup.otto.Subscribe
    public void onStatusChange(FavoriteChange status) {
        refresh();
    }
}
