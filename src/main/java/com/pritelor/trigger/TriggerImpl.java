/*
 * Immutable Trigger built either from explicit values or from a Parcel, with writeToParcel and
 * CREATOR completing the Parcelable round trip. Field order in the Parcel constructor must stay
 * identical to writeToParcel: id, type name, strength, trigger time, dwell time, payload. The type
 * and strength fields feed matches, which compares them against a BeaconAction.
 */
package com.pritelor.trigger;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.beacon.BeaconAction;
import com.pritelor.beacon.GeofenceTransition;
import com.pritelor.beacon.Proximity;

public class TriggerImpl implements Trigger {

    private final String id;
    private final GeofenceTransition type;
    private final Proximity strength;
    private final long triggerTime;
    private final long dwellTime;
    private final String payload;

    public TriggerImpl(
        String id, GeofenceTransition type, Proximity strength,
        long triggerTime, long dwellTime, String payload
    ) {
        this.id = id;
        this.type = type;
        this.strength = strength;
        this.triggerTime = triggerTime;
        this.dwellTime = dwellTime;
        this.payload = payload;
    }

    public TriggerImpl(Parcel in) {
        this.id = in.readString();
        // The type travels as its enum name; valueOf throws if the stored string is not a
        // GeofenceTransition name.
        this.type = GeofenceTransition.valueOf(in.readString());
        this.strength = in.readParcelable(Proximity.class.getClassLoader());
        this.triggerTime = in.readLong();
        this.dwellTime = in.readLong();
        this.payload = in.readString();
    }

    private int getStrengthValue() {
        // A missing strength is treated as 0 when checking the action's RSSI range.
        return strength == null ? 0 : strength.getProximity();
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Because && binds tighter than ||, the dwell and RSSI checks apply only to DWELL triggers;
     * other types pass once type and activity match. Example: DWELL with dwellTime 30000 against a
     * minimum of 20000 then depends on matchesRssi; with dwellTime 10000 it fails. A null type
     * returns false before beaconAction is used.
     */
    @Override
    public boolean matches(BeaconAction beaconAction) {
        // The type must match the action's type and the action must be active now.
        // A dwell trigger must also have dwelled long enough and match the
        // action's strength range
        boolean matches = (type != null
            && type.equals(beaconAction.getTriggerType())
            && beaconAction.isActiveNow()
            && (
            !GeofenceTransition.DWELL.equals(type)
                || dwellTime >= beaconAction.getMinDwellTimeMillis()
                && beaconAction.matchesRssi(getStrengthValue())
        )
        );
        return matches;
    }

    @Override
    public GeofenceTransition getType() {
        return type;
    }

    @Override
    public Proximity getStrength() {
        return strength;
    }

    @Override
    public long getTriggerTime() {
        return triggerTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getDwellTime() {
        return dwellTime;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "id: " + id
            + " type: " + type
            + " trigger_time: " + triggerTime
            + " strength: " + strength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Writing calls type.name(), so a trigger with a null type cannot be parceled; strength
        // may be null.
        dest.writeString(type.name());
        dest.writeParcelable(strength, flags);
        dest.writeLong(triggerTime);
        dest.writeLong(dwellTime);
        dest.writeString(payload);
    }

    /**
     * Recreates triggers through the Parcel constructor, so any change to the field order must be
     * made in both places.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TriggerImpl createFromParcel(Parcel in) {
            return new TriggerImpl(in);
        }

        @Override
        public TriggerImpl[] newArray(int size) {
            return new TriggerImpl[size];
        }
    };

}
