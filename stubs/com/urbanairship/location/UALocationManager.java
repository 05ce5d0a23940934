/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.location;

/**
 * Location updates for geo push. The stand-in only keeps the settings.
 */
public class UALocationManager {
    private LocationRequestOptions options;
    private boolean locationUpdatesEnabled;

    public void setLocationRequestOptions(LocationRequestOptions options) {
        this.options = options;
    }

    public LocationRequestOptions getLocationRequestOptions() {
        return options;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public boolean isLocationUpdatesEnabled() {
        return locationUpdatesEnabled;
    }
}
