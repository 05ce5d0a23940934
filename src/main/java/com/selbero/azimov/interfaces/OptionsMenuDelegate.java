/*
 * Contributes items to a screen's options menu once attached to an activity, and can drop its
 * share listener.
 */
package com.selbero.azimov.interfaces;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Adds its own items to a screen's options menu.
 */
public interface OptionsMenuDelegate {
    void attachActivity(Activity activity);

    void onCreateMenu(Menu menu, MenuInflater menuInflater);

    void clearShareListener();
}
