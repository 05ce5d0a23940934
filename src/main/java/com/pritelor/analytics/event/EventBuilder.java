/*
 * Beacon-style analytics event: the beacon key and action serial become attributes, and the
 * inherited build copies it with a new category, label and value.
 */
package com.pritelor.analytics.event;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.BeaconDevice;

/**
 * Starts an {@link AnalyticsEvent} from a category and action; {@link #build} makes the event with
 * its label and value.
 */
public class EventBuilder extends AnalyticsEvent {

    public EventBuilder(String category, String action, BeaconDevice beacon, BeaconAction beaconAction) {
        super(category, action, beacon, beaconAction);
    }
}
