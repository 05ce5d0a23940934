/*
 * Builds two in-memory indexes from the beacon_device_beacon_action_links table: device serial to
 * the set of linked actions, and action key to the set of linked devices. loadFromDatabase
 * rebuilds both from scratch and resolves each key through the provider's action and device
 * stores. getBeaconsByKey then answers lookups from the device-to-action index.
 */
package com.pritelor.beacon;

import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Simple cache to map beacon action items to a beacon device
 */
public class BeaconLinkCache {

    private static final String logTag = "m";

    /**
     * Column order matters: index 0 is the action key and index 1 the device serial, and
     * loadFromDatabase reads them back by these positions.
     */
    private static final String[] linkColumns = new String[] { "beacon_action", "beacon_device" };
    private final BeaconDataProvider provider;

    /**
     * Concurrent maps, so lookups from other threads do not fail while a reload clears and refills
     * them; a reader may still see a partly rebuilt index.
     */
    private Map<String, Set<BeaconDevice>> rulesByKey = new ConcurrentHashMap<>();
    private Map<String, Set<BeaconAction>> beaconsByKey = new ConcurrentHashMap<>();

    protected BeaconLinkCache(BeaconDataProvider provider) {
        this.provider = provider;
    }

    public Set<BeaconAction> getBeaconsByKey(String key) {
        Set<BeaconAction> result = beaconsByKey.get(key);
        // An unknown key gives a new empty set, never null; a known key returns the cached set
        // itself, so changes by a caller change the cache.
        return result == null ? new HashSet<>() : result;
    }

    public void loadFromDatabase(SQLiteDatabase database) {

        if (database == null) {
            Logger.error(this, "Database is null");
            return;
        }

        // Both indexes are emptied before the query, so an exception partway through leaves them
        // holding only the rows read so far.
        rulesByKey.clear();
        beaconsByKey.clear();

        BeaconActionStore beaconActionStore = provider.getBeaconActionStore();
        BeaconDeviceStore beaconDeviceStore = provider.getBeaconDeviceStore();

        net.sqlcipher.Cursor query = null;
        try {
            query = database.query("beacon_device_beacon_action_links", linkColumns, null, null, null, null, null);
            while (query.moveToNext()) {

                String beaconKey = query.getString(1);
                String linkBeaconKey = query.getString(0);

                /** add action to the device's collection */
                Set<BeaconAction> beacons = beaconsByKey.get(beaconKey);

                // The set is stored even when the action below cannot be resolved, so a serial
                // linked only to unknown actions maps to an empty set rather than being absent.
                if (beacons == null) {
                    beacons = new HashSet<>();
                }

                BeaconAction action = beaconActionStore.getBeaconAction(linkBeaconKey);
                if (action != null) {
                    beacons.add(action);
                }

                beaconsByKey.put(beaconKey, beacons);

                /** add rule to collection */
                Set<BeaconDevice> rules = rulesByKey.get(linkBeaconKey);

                if (rules == null) {
                    rules = new HashSet<>();
                }

                // The serial from column 1 is looked up as a device; as with actions, an
                // unresolved device still leaves an empty set stored under the action key.
                BeaconDevice deviceBySerial = beaconDeviceStore.getDeviceBySerial(beaconKey);
                if (deviceBySerial != null) {
                    rules.add(deviceBySerial);
                }

                rulesByKey.put(linkBeaconKey, rules);
            }

        } catch (SQLiteException e) {
            Logger.error(logTag, "loadFromDatabase", e);
        } finally {
            // The cursor is closed whether the loop finishes or a SQLiteException is caught and
            // logged.
            CursorUtils.closeQuietly(query);
        }
    }

}
