/*
 * Beacon stream event marking an arrival, reported with its trigger's properties under the arrival
 * name.
 */
package com.pritelor.beacon.events;

import com.pritelor.trigger.Trigger;

/**
 * The device came near a beacon or into a geofence.
 */
public final class BeaconArrivalEvent extends BeaconStreamEvent {

    public BeaconArrivalEvent(Trigger trigger) {
        super("beacon_arrival.v1", trigger);
    }
}
