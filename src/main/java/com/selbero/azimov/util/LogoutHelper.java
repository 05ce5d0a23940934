/*
 * Relaunches the app at Loader in a fresh task after a logout and finishes the calling screen.
 */
package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Intent;

import com.selbero.azimov.Loader;

/**
 * After a logout: starts the app again from its launcher screen, clearing the screens above.
 */
public class LogoutHelper {

    private LogoutHelper() {
    }

    public static void restart(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, Loader.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they remove every screen
        // of the task before Loader starts, so back cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
