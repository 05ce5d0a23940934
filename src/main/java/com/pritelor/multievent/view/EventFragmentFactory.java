package com.pritelor.multievent.view;

import android.os.Bundle;

import com.selbero.azimov.multievent.EventListFragment;

/**
 * Makes the list fragment for the given arguments.
 */
public interface EventFragmentFactory {
    EventListFragment createFragment(Bundle args);
}
