/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship;

import android.content.Context;

/**
 * Configures Airship at app start: the config options, then the ready callback.
 */
public abstract class Autopilot implements UAirship.OnReadyCallback {

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    @Override
    public void onAirshipReady(UAirship airship) {
    }
}
