package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;

import com.pritelor.config.InfoConfig;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Global statistics and tools that can take into account neighbouring events and
 * other information about the app.
 * <p/>
 * Example: Find nodes near my location.
 */

public final class GlobalStats {

    /**
     * Semi-major axis length (a): 6,378.137 km
     */
    private static final double EARTH_SEMI_MAJOR = 6378137.0;
    // Semi-major axis length times semi-minor axis length, in square meters
    private static final double LATITUDE_SCALE_NUM = 4.05442370444651E13;

    /**
     * Calculates current scaling at a given latitude.
     *
     * @param latitude  As radians
     */
    public static double getLatitudeScale(double latitude) {
        // Since cos² + sin² = 1, the four products cancel and the result is always
        // LATITUDE_SCALE_NUM / EARTH_SEMI_MAJOR, about 6,356,752 m, for any latitude.
        double a = LATITUDE_SCALE_NUM * Math.cos(latitude);
        double b = LATITUDE_SCALE_NUM * Math.sin(latitude);
        double c = EARTH_SEMI_MAJOR * Math.cos(latitude);
        double d = EARTH_SEMI_MAJOR * Math.sin(latitude);
        double e = a * a + b * b;
        double f = c * c + d * d;
        // Example: sqrt(4.054e13² / 6378137²) ≈ 6.357e6, so the value does not vary with latitude.
        return Math.sqrt(e / f);
    }

    /**
     *
     * @param radius Radius in km
     *
     * @return A rect in latitude/longitude degrees.
     */
    public static RectF getBoundingBox(Location userLocation, double radius) {
        // Example: radius 2 km gives 2000 m.
        double radiusInMeters = radius * 1000.0;

        RectF boundingBox = new RectF();

        double userLat = Math.toRadians(userLocation.getLatitude());
        double userLon = Math.toRadians(userLocation.getLongitude());

        // Use geodesic projection and calculate semi axis first:
        double latitudeScale = getLatitudeScale(userLat);
        // East-west meters per radian shrink with cos(latitude) and reach zero at the poles, where
        // deltaLongitude becomes infinite.
        double longitudeScale = latitudeScale * Math.cos(userLat);
        // Example: 2000 m / 6.357e6 ≈ 3.15e-4 rad, about 0.018 degrees either side of the user.
        double deltaLatitude = (radiusInMeters / latitudeScale);
        double deltaLongitude = (radiusInMeters / longitudeScale);

        // top holds the smaller latitude and bottom the larger, so top < bottom in degrees,
        // matching RectF's y-down ordering.
        boundingBox.top = (float) Math.toDegrees(userLat - deltaLatitude);
        boundingBox.bottom = (float) Math.toDegrees(userLat + deltaLatitude);
        boundingBox.left = (float) Math.toDegrees(userLon - deltaLongitude);
        boundingBox.right = (float) Math.toDegrees(userLon + deltaLongitude);

        return boundingBox;
    }

    public static Location createLocation(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }

        // The provider name is empty because this location is built from stored numbers, not from
        // a fix.
        Location loc = new Location("");

        loc.setLatitude(latitude);
        loc.setLongitude(longitude);

        return loc;
    }

    /**
     * Retrieve the saved lat and long of preferences.
     */
    public static LatLng getSavedLatLng() {
        double savedLatitude = InfoConfig.gpsLat();
        double savedLongitude = InfoConfig.gpsLong();

        // A value of -1 in either coordinate means "not saved", so a real coordinate of exactly -1
        // also yields null.
        if (savedLatitude != -1 && savedLongitude != -1) {
            return new LatLng(savedLatitude, savedLongitude);
        }

        return null;
    }

    /**
     * Locale helper. Returns true when locale is
     * US or UK
     */
    public static boolean isUsOrUkLocale() {
        // This compares the country code, not the language, so "GB" is the code that matches the
        // UK.
        final String language = Locale.getDefault().getCountry();
        return "US".equals(language) || "GB".equals(language);
    }

    public static String formatLocation(Context context, Location myLocation) {
        return "";
    }
}
