/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer:exoplayer 1.x), which is not served here.
 * Audio device stand-in: it decodes and plays nothing, it only tracks the player state so the app
 * code runs. Only the members the app calls are present.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Utilities.
 */
public final class Util {
    private Util() {
    }

    /**
     * @return "applicationName/versionName (Linux;Android release) ExoPlayerLib/1.5.9".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/1.5.9";
    }
}
