/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Configures Airship at app start: the config options, then the ready callback.
 */
public abstract class Autopilot implements UAirship.OnReadyCallback {

    /** The manifest meta-data naming the app's autopilot class. */
    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    /**
     * Takes off the autopilot that the manifest names: its config options now, its
     * ready callback on the main thread once the app's start has run (takeoff ends later, as the
     * SDK's does).
     */
    public static void automaticTakeOff(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
            if (name == null) {
                return;
            }
            Autopilot autopilot = (Autopilot) Class.forName(name).getDeclaredConstructor().newInstance();
            // The config options returned here are dropped, and Airship never takes off with them,
            // unlike the SDK, whose automatic takeoff passes them to UAirship.takeOff.
            autopilot.createAirshipConfigOptions(context.getApplicationContext());
            new Handler(Looper.getMainLooper()).post(() -> UAirship.shared(autopilot));
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable to take off the autopilot", e);
        }
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    @Override
    public void onAirshipReady(UAirship airship) {
    }
}
