/*
 * Immutable analytics event made of a category, an action, an optional label and value, and extra
 * attributes. Every public constructor leads to the protected one, which copies the attributes
 * into a read-only, insertion-ordered map. The event's name is its category, and getProperties
 * flattens the set fields and the attributes into the one map that trackers read. Copies made with
 * new fields are always plain AnalyticsEvent instances, whatever the class of the original.
 */
package com.pritelor.analytics.events;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.BeaconDevice;
import com.selbero.azimov.navigation.Nav;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A classic analytics event: a category (usually the screen or feature), an action and an
 * optional label and value, plus free attributes. Events of one app run share a session id.
 */
public class AnalyticsEvent implements TrackableEvent {

    /** Identifies the current run of the app; every event of the run carries it. */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private final String category;
    private final String action;
    private final String label;
    private final String value;
    /**
     * Never null; it is empty when no attributes were given.
     */
    private final Map<String, Object> attributes;

    /**
     * An event with only a category, e.g. a screen or page that was shown.
     *
     * @param category the category.
     */
    public AnalyticsEvent(String category) {
        this(category, null, null, null, null);
    }

    /**
     * @param category the category (screen or feature).
     * @param action the action.
     * @param label the label, may be null.
     */
    public AnalyticsEvent(String category, String action, String label) {
        this(category, action, label, null, null);
    }

    /**
     * An event whose category is the path of the screen's navigation.
     *
     * @param nav the navigation of the screen, may be null.
     * @param action the action.
     * @param label the label, may be null.
     */
    public AnalyticsEvent(Nav nav, String action, String label) {
        // A null nav gives a null category, and so a null event name.
        this(nav == null ? null : nav.getPath(), action, label, null, null);
    }

    /**
     * A beacon event: the beacon and the beacon action go into the attributes.
     *
     * @param category the category.
     * @param action the action.
     * @param beacon the beacon, may be null.
     * @param beaconAction the beacon action, may be null.
     */
    public AnalyticsEvent(String category, String action, BeaconDevice beacon, BeaconAction beaconAction) {
        // The attribute map is always created, though it may be empty.
        this(category, action, null, null, beaconAttributes(beacon, beaconAction));
    }

    protected AnalyticsEvent(String category, String action, String label, String value,
            Map<String, ?> attributes) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        // Because the map is copied here, later changes to the caller's map do not reach the
        // event.
        this.attributes = attributes == null
                ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, Object>(attributes));
    }

    private static Map<String, Object> beaconAttributes(BeaconDevice beacon, BeaconAction beaconAction) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (beacon != null) {
            // Keys are added only for non-null inputs, beacon first; for example, a null beacon
            // with an action gives just the beaconAction entry.
            map.put("beacon", beacon.getKey());
        }
        if (beaconAction != null) {
            map.put("beaconAction", beaconAction.getSerial());
        }
        return map;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the id of the app run this event belongs to.
     */
    public String getSessionId() {
        return SESSION_ID;
    }

    @Override
    public String getName() {
        // The category doubles as the name, so DefaultTracker logs the category.
        return category;
    }

    /**
     * @return the extra attributes of this event (not the category, action, label or value).
     */
    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * @return category, action, label and value (those set) followed by the attributes.
     */
    @Override
    public Map<String, Object> getProperties() {
        // The fixed keys go first in a fixed order, then the attributes; an attribute named like a
        // fixed key replaces that value but keeps its position. Example: category Home, label Tab
        // and attributes {label=X} give {category=Home, label=X}.
        Map<String, Object> map = new LinkedHashMap<>();
        putIfSet(map, "category", category);
        putIfSet(map, "action", action);
        putIfSet(map, "label", label);
        putIfSet(map, "value", value);
        map.putAll(attributes);
        return map;
    }

    @Override
    public Map<String, Object> getParameters() {
        // Each call builds a fresh map, so editing the result never changes the event.
        return getProperties();
    }

    private static void putIfSet(Map<String, Object> map, String key, Object v) {
        if (v != null) {
            map.put(key, v);
        }
    }

    /**
     * @return a copy of this event with the given attributes, label and value.
     */
    public AnalyticsEvent withAttributes(Map<String, ?> attributes, String label, String value) {
        // Category and action are kept, and the given map replaces the attributes rather than
        // adding to them.
        return new AnalyticsEvent(category, action, label, value, attributes);
    }

    /**
     * @return a copy of this event (same action and attributes) with the given category, label
     * and value.
     */
    public AnalyticsEvent build(String category, String label, String value) {
        // Only the action and attributes carry over; a null category here gives a copy with no
        // name.
        return new AnalyticsEvent(category, action, label, value, attributes);
    }

    @Override
    public String toString() {
        // Prints only the set fields and the attributes, for example AnalyticsEvent{category=Home,
        // action=Tap}.
        return "AnalyticsEvent" + getProperties();
    }
}
