/*
 * Decides how often each beacon action may fire and tracks which venues the user is currently at.
 * Last trigger times live in memory by action serial and are persisted in GlobalSettings as a
 * string set of serial___timestamp records under a per-user key. loadTriggers must run first to
 * set that user and seed the map; canTrigger and recordTrigger then read and update it.
 * Separately, footfall actions add or remove the venue behind their deep link and announce the
 * change on the event bus.
 */
package com.pritelor.beacon;

import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.navigation.beacon.BeaconActionsChangedEvent;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BeaconTriggerManager {
    /**
     * Last fire time per action serial, in epoch milliseconds. getLastTriggerTimes exposes this
     * live map.
     */
    private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap();
    /**
     * Venues entered but not yet departed, filled from in-range footfall actions.
     */
    private final Set<Venue> activeBeacons = Collections.synchronizedSet(new HashSet());
    private GlobalSettings triggerStore;
    private String userId;

    private void updateActiveBeacons(BeaconAction action) {
        Nav nav = action.getDeeplinkUri();
        if(nav != null) {
            Venue venue = nav.resolveVenue();
            if(venue != null) {
                // Arrival and dwell both mark the venue active, and departure clears it. A change
                // event is posted whenever a venue resolves, even if the set did not change.
                switch(action.getTriggerType()) {
                    case DWELL:
                    case ARRIVAL:
                        this.activeBeacons.add(venue);
                        break;
                    case DEPARTURE:
                        this.activeBeacons.remove(venue);
                }

                EventHub.BusProvider.post(new BeaconActionsChangedEvent());
            }
        }

    }

    public BeaconTriggerManager(GlobalSettings triggerStore) {
        this.triggerStore = triggerStore;
    }

    public void clearActiveBeacons() {
        this.activeBeacons.clear();
    }

    public void handleFootFall(BeaconAction action) {
        if(action != null && action.isInRange()) {
            this.updateActiveBeacons(action);
        }

    }

    /**
     * Merges stored records into memory without clearing it first, keeping the newer time per
     * serial. Records s1___5000 and s1___9000 leave 9000, and records without a serial are
     * skipped.
     */
    public void loadTriggers(String userId) {
        this.userId = userId;
        Set<String> triggers = this.triggerStore.getStringSet(this.getPrefsKey(), new HashSet());

        for (String tDef : triggers) {
            BeaconTriggerManager.TriggerRecord tr = new BeaconTriggerManager.TriggerRecord(tDef);
            if(Util.isNotBlank(tr.serial)) {
                Long previous = this.lastTriggerTimes.get(tr.serial);
                if(previous == null || previous.longValue() < tr.timestamp) {
                    this.lastTriggerTimes.put(tr.serial, Long.valueOf(tr.timestamp));
                }
            }
        }

    }

    public List<Venue> getActiveBeacons() {
        // Iterating a synchronized set requires holding its lock, so the copy is taken inside it
        // and callers get a snapshot.
        synchronized(this.activeBeacons) {
            return new ArrayList(this.activeBeacons);
        }
    }

    /**
     * Synchronized so two concurrent calls cannot each read the old set and overwrite each other's
     * record.
     */
    public synchronized void recordTrigger(BeaconAction action) {
        String serial = action.getSerial();
        long timestamp = System.currentTimeMillis();
        BeaconTriggerManager.TriggerRecord trigger = new BeaconTriggerManager.TriggerRecord(serial, timestamp);
        String key = this.getPrefsKey();
        // Older entries for this serial are dropped, so only the latest time is stored. The
        // in-memory time matches the stored one.
        Set<String> triggers = new HashSet<String>();
        for (String tDef : this.triggerStore.getStringSet(key, new HashSet<String>())) {
            String recordSerial = new BeaconTriggerManager.TriggerRecord(tDef).serial;
            if(recordSerial == null || !recordSerial.equals(serial)) {
                triggers.add(tDef);
            }
        }
        triggers.add(trigger.toKey());
        this.triggerStore.putStringSet(key, triggers);
        this.lastTriggerTimes.put(action.getSerial(), Long.valueOf(timestamp));
    }

    public int getActiveBeaconCount() {
        return this.activeBeacons.size();
    }

    public boolean canTrigger(BeaconAction action) {
        if(action == null) {
            return false;
        } else {
            Long lastTriggerTime = this.lastTriggerTimes.get(action.getSerial());
            // An action that has never fired may fire. After that it needs a positive frequency
            // and at least that much elapsed time: with 60000 ms it is blocked at 59999 ms and
            // allowed at 60000. A zero frequency means it never fires again.
            return lastTriggerTime == null || action.getTriggerFrequencyMillis() > 0L && System.currentTimeMillis() - lastTriggerTime.longValue() >= action.getTriggerFrequencyMillis();
        }
    }

    String getPrefsKey() {
        // Appending the userId keeps each user's records separate; a null userId is appended as
        // the text null.
        return "PREFS_BEACON_TRIGGER_SERIALIZATION" + this.userId;
    }

    public Map<String, Long> getLastTriggerTimes() {
        return this.lastTriggerTimes;
    }

    public void clearTriggerTimes() {
        this.lastTriggerTimes.clear();
    }

    protected static class TriggerRecord {
        private String serial;
        private long timestamp;

        public TriggerRecord(String serialization) {
            this.parseKey(serialization);
        }

        public TriggerRecord(String serial, long timestamp) {
            this.serial = serial;
            this.timestamp = timestamp;
        }

        public String toKey() {
            return this.serial + "___" + this.timestamp;
        }

        /**
         * Needs exactly two parts, so a serial containing ___ is rejected and the fields keep null
         * and 0. A bad number keeps the serial with timestamp 0.
         */
        public void parseKey(String serialization) {
            if(Util.isNotBlank(serialization)) {
                String[] parts = serialization.split("___");
                if(parts.length == 2) {
                    this.serial = parts[0];

                    try {
                        this.timestamp = Long.parseLong(parts[1]);
                    } catch (NumberFormatException e) {
                        Logger.error(this, "Invalid time " + parts[1]);
                    }
                }
            }

        }

        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            } else if(o != null && this.getClass() == o.getClass()) {
                BeaconTriggerManager.TriggerRecord that = (BeaconTriggerManager.TriggerRecord)o;
                return this.timestamp != that.timestamp?false:(this.serial != null?this.serial.equals(that.serial):that.serial == null);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = this.serial != null?this.serial.hashCode():0;
            result = 31 * result + (int)(this.timestamp ^ this.timestamp >>> 32);
            return result;
        }
    }
}
