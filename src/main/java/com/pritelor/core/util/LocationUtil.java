/*
 * Builds an android Location from latitude, longitude and optional accuracy strings.
 */
package com.pritelor.core.util;

import android.location.Location;

public final class LocationUtil {

    /**
     * Same as the three-argument form with no accuracy set.
     */
    public static Location parseLocation(String latStr, String lngStr) {
        return parseLocation(latStr, lngStr, null);
    }
    public static Location parseLocation(String latStr, String lngStr, String accuracyStr) {

        // Either coordinate missing gives null, not a partial location.
        if (latStr == null || lngStr == null) {
            return null;
        }

        try {
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(latStr));
            location.setLongitude(Double.parseDouble(lngStr));

            if (accuracyStr != null) {
                location.setAccuracy(Float.parseFloat(accuracyStr));
            }

            return location;
        } catch (NumberFormatException ex) {
            Logger.logError("eb.LocationUtil", Logger.getCallerMethodName(), ex);
            return null;
        }
    }

}
