/*
 * Closes the soft keyboard before leaving a screen, using the focused view as the keyboard's
 * target.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.view.View;

/**
 * Helpers around screen navigation.
 */
public class NavigationUtils {

    private NavigationUtils() {
    }

    /** Readies the screen for a navigation away from it: closes the soft keyboard if it is open. */
    public static void prepare(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view there is nothing to hide the keyboard from, so this step is
        // skipped.
        if (focus != null) {
            Util.hideKeyboard(activity, focus);
        }
    }
}
