/*
 * Stores a Nav in a Bundle as its Uri under the 'navigation' key and rebuilds it from there;
 * getNavigation returns null when the bundle or the Uri is missing.
 */
package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.navigation.Nav;

public class NavigationBundle {

    private static final String TAG = "navigation";

    public static Nav getNavigation(Bundle args) {
        if (args != null) {
            Uri navUri = args.getParcelable(TAG);
            if (navUri != null) {
                return new Nav(navUri);
            }
        }
        return null;
    }

    public static void putNavigation(Nav nav, Bundle args) {
        args.putParcelable(TAG, nav.toUri());
    }
}
