package com.selbero.azimov.navigation.beacon;

/**
 * Posted on the bus when the set of beacon actions in range changed.
 */
public class BeaconActionsChangedEvent {
}
