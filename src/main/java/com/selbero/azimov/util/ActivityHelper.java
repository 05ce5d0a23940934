package com.selbero.azimov.util;

import android.app.Activity;

public class ActivityHelper {

    /**
     * Fetches the manager of the given activity, which must be an androidx.fragment.app.FragmentActivity
     */
    public static androidx.loader.app.LoaderManager getNavigator(Activity activity) {
        // Throws ClassCastException when the activity is not that type.
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportLoaderManager();
    }

    /**
     * Closes the screen: finishes the given activity, when there is one
     */
    public static void close(Activity activity) {
        finishActivity(activity);
    }

    /**
     * Closes the screen: finishes the given activity, when there is one
     */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
