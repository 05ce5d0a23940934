package com.pritelor.beacon;

import java.util.Set;

/**
 * A simple in-memory implementation of a beacon rule
 */
public class SimpleBeaconRule implements BeaconDevice {

    /**
     * the owning store
     */
    private BeaconDataProvider store;

    /**
     * the key
     */
    private String key;

    /**
     * the title of the device if available
     */
    private String title;

    /**
     * the subtitle device
     */
    private String subtitle;

    /**
     * the details for the device
     */
    private String detail;

    /**
     * the extra meta-data for the device
     */
    private String extra;

    /**
     * creates a simple beacon rule
     */
    public SimpleBeaconRule(BeaconDataProvider parent,
            String key,
            String title,
            String subtitle,
            String detail,
            String extra) {

        this.store = parent;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.extra = extra;
    }

    /**
     * Gets the key for this device
     */
    @Override
    public String getSerial() {
        return key;
    }

    /**
     * Loads the beacon actions for this trigger
     */
    @Override
    public Set<BeaconAction> getActions() {
        // Actions are looked up in the store's link cache on every call, so they reflect the
        // latest load.
        return store.getRegionStore().getBeaconsByKey(key);
    }

    @Override
    public String getKey() {
        // getKey returns the title, not the key; the key is returned by getSerial.
        return title;
    }
}
