/*
 * Tracked event pairing a trigger with the action it fired, reported under a fixed versioned name.
 */
package com.pritelor.beacon.events;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.tracking.events.TrackedEvent;
import com.pritelor.trigger.Trigger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A beacon action was triggered by a beacon event.
 */
public final class BeaconActionTriggeredEvent implements TrackedEvent {

    private final Trigger trigger;
    private final BeaconAction action;

    public BeaconActionTriggeredEvent(Trigger trigger, BeaconAction action) {
        this.trigger = trigger;
        this.action = action;
    }

    @Override
    public String getName() {
        return "beacon_action_triggered.v1";
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = new LinkedHashMap<>();
        // Built fresh on each call from the trigger id and the action's tracking key and
        // description; a null trigger or action fails here rather than at construction.
        properties.put("beaconId", trigger.getId());
        properties.put("actionId", action.getTrackingKey());
        properties.put("description", action.getDescription());
        return properties;
    }
}
