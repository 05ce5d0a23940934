package com.selbero.azimov.util;

import android.app.Activity;

public class ActivityHelper {

    /**
     * Fetches the manager of the given activity, which must be an androidx.e.a.e
     */
    public static androidx.g.a.a_2 getNavigator(Activity activity) {
        // Throws ClassCastException when the activity is not that type.
        return ((androidx.e.a.e) activity).m();
    }
}
