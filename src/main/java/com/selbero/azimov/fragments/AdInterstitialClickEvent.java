/*
 * Tracking event for a tap on the interstitial ad. It has the fixed name
 * "ad_interstitial_click.v1" and one property, "url", which holds the tapped link. Both are built
 * in the constructor and returned as they are.
 */
package com.selbero.azimov.fragments;

import com.pritelor.tracking.events.TrackedEvent;

import java.util.Map;

public final class AdInterstitialClickEvent implements TrackedEvent {

    private final String url;
    private final String name;
    private final Map<String, Object> properties;

    public AdInterstitialClickEvent(String url) {
        this.url = url;
        this.name = "ad_interstitial_click.v1";
        // The map is built once from the link given to the constructor. A null link is stored as a
        // null "url" value.
        this.properties = kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("url", this.url));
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
