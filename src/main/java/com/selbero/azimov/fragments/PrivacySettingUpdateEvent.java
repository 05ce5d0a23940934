/*
 * Describes one analytics event named "privacy_setting_update.v1" whose two boolean parameters are
 * fixed at construction and returned as a fresh map on each call.
 */
package com.selbero.azimov.fragments;

import com.pritelor.tracking.event.TrackingEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/*
A built in analytics event
 */
public final class PrivacySettingUpdateEvent implements TrackingEvent {

    private final boolean enabled;
    private final boolean userTracking;

    public PrivacySettingUpdateEvent(boolean enabled, boolean userTracking) {
        this.enabled = enabled;
        this.userTracking = userTracking;
    }

    @Override
    public String getName() {
        return "privacy_setting_update.v1";
    }

    @Override
    public Map<String, Object> getParameters() {
        // LinkedHashMap keeps insertion order, so "enabled" always comes before "user_tracking"
        // when the parameters are iterated.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("enabled", this.enabled);
        map.put("user_tracking", this.userTracking);
        return map;
    }
}
