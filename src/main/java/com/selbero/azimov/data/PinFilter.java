/*
 * A map camera layer whose scale always comes from the Locator's default distance and which
 * reports every pin as not visible, whatever the context or distance.
 */
package com.selbero.azimov.data;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.database.MapCameraLayer;
import com.selbero.azimov.util.Locator;

public class PinFilter implements MapCameraLayer {

    private final static String TAG = "ao";

    private long[] locations = new long[]{};

    public PinFilter(String str) {
    }

    @Override
    public float getScale(PinContext context) {
        return Locator.getInstance().getDefaultDistance();
    }

    @Override
    public boolean isVisible(PinContext context, double distance, LatLng pin) {
        return false;
    }

}
