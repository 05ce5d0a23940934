/*
 * Tracking event recorded when an interstitial ad is shown. It has the fixed name
 * "ad_interstitial_impression.v1" and an empty property map, both set once in the constructor and
 * returned as they are.
 */
package com.selbero.azimov.fragments;

import com.pritelor.tracking.events.TrackedEvent;

import java.util.Map;

public final class AdInterstitialImpressionEvent implements TrackedEvent {

    private final String name;
    private final Map<String, Object> properties;

    public AdInterstitialImpressionEvent() {
        this.name = "ad_interstitial_impression.v1";
        this.properties = kotlin.collections.MapsKt.emptyMap();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Map<String, Object> getProperties() {
        return this.properties;
    }
}
