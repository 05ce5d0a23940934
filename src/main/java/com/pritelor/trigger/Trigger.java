/*
 * Parcelable trigger exposing its id, transition type, strength, trigger and dwell times, payload,
 * and a match test against a BeaconAction.
 */
package com.pritelor.trigger;

import android.os.Parcelable;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.GeofenceTransition;
import com.pritelor.beacon.Proximity;

public interface Trigger extends Parcelable {

    String getId();

    boolean matches(BeaconAction beaconAction);

    GeofenceTransition getType();

    Proximity getStrength();

    long getTriggerTime();

    long getDwellTime();

    String getPayload();

}
