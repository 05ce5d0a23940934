/*
 * Lists the names of the venues the beacon component reports as active, and opens a tapped venue
 * through ActionDispatcher. onResume rebuilds both the venue list and the adapter from the same
 * data, so positions in the shown list and in venues match.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Around me" list of the venues whose beacons are in range; a tap opens the venue. The list
 * is read again each time the screen resumes.
 */
public class BeaconFragment extends ListFragment {

    /**
     * Kept in the same order as the names in the adapter, which lets onListItemClick map a
     * position straight to its venue.
     */
    private final List<Venue> venues = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(LocalizedStrings.getBeaconInRangeTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        venues.clear();
        venues.addAll(ProductBase.getInstance().getComponent(BeaconComponent.class)
                .getBeaconTriggerManager().getActiveBeacons());

        List<String> names = new ArrayList<>();
        for (Venue venue : venues) {
            names.add(venue.getName());
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The position indexes venues directly; this holds because onResume built both lists from
        // the same data.
        ActionDispatcher.post(new Nav(venues.get(position)));
    }
}
