/*
 * Lets a screen hand its extra options menu to a provider: createMenu adds items for the given
 * Nav, and onItemSelected is asked about each tap.
 */
package com.pritelor.core.menu;

import android.view.Menu;
import android.view.MenuItem;

import com.selbero.azimov.navigation.Nav;

/**
 * Adds a product's extra options menu items to a screen and handles their taps.
 */
public interface MenuProvider {

    void createMenu(Nav nav, Menu menu);

    /**
     * @return true when the tap was handled
     */
    boolean onItemSelected(Nav nav, MenuItem item);
}
