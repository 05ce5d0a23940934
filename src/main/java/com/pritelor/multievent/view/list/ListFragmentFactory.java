/*
 * Supplies the page fragment for the multi-event list. Every call builds a fresh
 * MultiEventCatalogFragment carrying the caller's argument bundle.
 */
package com.pritelor.multievent.view.list;

import android.os.Bundle;

import com.pritelor.multievent.MultiEventComponentContract;
import com.pritelor.multievent.view.EventFragmentFactory;
import com.selbero.azimov.multievent.EventListFragment;
import com.selbero.azimov.multievent.MultiEventCatalogFragment;

/**
 * Makes the event list pages of the multi-event screen: the event catalog, with the given
 * arguments.
 */
public class ListFragmentFactory implements EventFragmentFactory {

    private final MultiEventComponentContract component;

    public ListFragmentFactory(MultiEventComponentContract component) {
        this.component = component;
    }

    @Override
    public EventListFragment createFragment(Bundle args) {
        // A new instance per call, so pages never share a fragment; the arguments go in through
        // setArguments so they survive the fragment being recreated.
        EventListFragment fragment = new MultiEventCatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
