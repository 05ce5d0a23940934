/*
 * Creates each list item's view by position, and the divider placed between items.
 */
package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the item views (and dividers) of a list laid out by its container.
 */
public interface ViewCreator {
    View createView(int position, ViewGroup parent);

    View createDivider();
}
