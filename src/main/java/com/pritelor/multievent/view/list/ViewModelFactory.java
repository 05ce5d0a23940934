package com.pritelor.multievent.view.list;

import com.selbero.azimov.multievent.MultiEventCatalogFragment;

/**
 * The page of a multi-event tab: the event catalog.
 */
public class ViewModelFactory extends MultiEventCatalogFragment {
}
