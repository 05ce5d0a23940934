/*
 * Lists event types from a favorites tier query bounded by the "max_degree" argument, optionally
 * dropping one excluded type first. onFragmentReady builds an EventTypeRowAdapter whose row clicks
 * post an EventType, adds it to the merge adapter, hides the list and starts the load through the
 * base class loader. A FavoriteChange bus event reruns the query through refresh().
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.adapter.EventTypeRowAdapter;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.filter.ExcludedTypeProvider;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.QueryCursorLoader;

import java.util.ArrayList;

/**
 * implement degree separation
 */
public class DegreeListFragment extends BaseListFragment {

    /**
     * getInt returns 0 when "max_degree" is absent, and 0 also turns off tier headers because it
     * is not above 2.
     */
    private int getMaxDegree() {
        return getArguments().getInt("max_degree");
    }

    @Override
    protected QueryCursorLoader createLoader() {
        // the types to list
        String[] types = getArguments().getStringArray("type");

        // The provider decides whether any type is filtered out of the query.
        ExcludedTypeProvider typeProvider = new ExcludedTypeProvider();

        // Only when enabled, the array is rebuilt without entries equal to the excluded type, e.g.
        // {a, b, c} with b excluded becomes {a, c}.
        if (typeProvider.isEnabled()) {
            ArrayList<String> tierTypes = new ArrayList<>();
            for (String type : types) {
                if (!type.equals(typeProvider.getExcludedType())) {
                    tierTypes.add(type);
                }
            }
            types = tierTypes.toArray(new String[tierTypes.size()]);
        }

        return FavoriteIndex.buildFavoriteTierQuery(getActivity(), types, getMaxDegree());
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
        cursorAdapter = new EventTypeRowAdapter(getActivity(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row tag holds the type serial as a Long; rows whose serial is not
                        // positive are ignored.
                        long typeSerial = (Long) view.getTag();
                        if (typeSerial > 0) {
                            // Subtracting the header count gives the position among data rows,
                            // e.g. list position 5 with one header stores 4.
                            selectedPosition = getListView().getPositionForView(view);
                            selectedPosition -= getListView().getHeaderViewsCount();

                            ActionDispatcher.post(new EventType(typeSerial));
                        }
                    }
                },
                null);

        //noinspection ConstantConditions
        EventTypeRowAdapter typeAdapter = (EventTypeRowAdapter) cursorAdapter;
        typeAdapter.setUseGroupColumns(AppConfig.isFavoritesIndexShowAutoHeader());

        /**
         * show the header only from tier 3 and beyond
         */
        typeAdapter.setShowHeaders(AppConfig.isFavoritesIndexShowTierHeader() && getMaxDegree() > 2);

        typeAdapter.setUseNameIndex(AppConfig.isFavoritesIndexShowScrollAlphaIndex());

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
        // refresh() restarts the loader and forces a load, so the list follows favorite changes.
        refresh();
    }
}
