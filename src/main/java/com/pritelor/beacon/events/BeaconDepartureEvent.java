/*
 * Beacon stream event marking a departure, reported with its trigger's properties under the
 * departure name.
 */
package com.pritelor.beacon.events;

import com.pritelor.trigger.Trigger;

/**
 * The device left a beacon or geofence.
 */
public final class BeaconDepartureEvent extends BeaconStreamEvent {

    public BeaconDepartureEvent(Trigger trigger) {
        super("beacon_departure.v1", trigger);
    }
}
