/*
 * Base for the beacon events, which differ only in name; the properties are read from the trigger
 * each time they are asked for.
 */
package com.pritelor.beacon.events;

import com.pritelor.tracking.events.TrackedEvent;
import com.pritelor.trigger.Trigger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A beacon or geofence event published on the event stream: the beacon, how near it is, when it
 * fired and how long the device stayed.
 */
public abstract class BeaconStreamEvent implements TrackedEvent {

    private final String name;
    private final Trigger trigger;

    /**
     * The trigger is not checked here, so a null trigger fails only when properties are read.
     */
    protected BeaconStreamEvent(String name, Trigger trigger) {
        this.name = name;
        this.trigger = trigger;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("beaconId", trigger.getId());
        // Strength is sent as text, so a strength of 2 becomes the string 2; the two times go in
        // as the trigger returns them.
        properties.put("proximity", String.valueOf(trigger.getStrength()));
        properties.put("triggerTime", trigger.getTriggerTime());
        properties.put("dwellTime", trigger.getDwellTime());
        return properties;
    }
}
