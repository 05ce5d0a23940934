/*
 * Beacon stream event marking a dwell, reported with its trigger's properties under the dwell
 * name.
 */
package com.pritelor.beacon.events;

import com.pritelor.trigger.Trigger;

/**
 * The device stayed near a beacon or in a geofence.
 */
public final class BeaconDwellEvent extends BeaconStreamEvent {

    public BeaconDwellEvent(Trigger trigger) {
        super("beacon_dwell.v1", trigger);
    }
}
