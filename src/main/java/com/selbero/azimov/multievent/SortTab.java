/*
 * Holds a tab's title and sort type and carries them across a Parcel. writeToParcel writes the
 * title and then the type's ordinal, and CREATOR reads them back in that same order, mapping the
 * ordinal through fromOrdinal. Tabs are built only through create or CREATOR, and both fields stay
 * fixed once set.
 */
package com.selbero.azimov.multievent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of the multi-event list: its title and how its events are sorted. Parcelable, as the
 * tabs travel in the fragment arguments.
 */
public class SortTab implements Parcelable {

    /** How a tab sorts its events; the ordinal is what travels in arguments (ARG_SORT). */
    public enum SortType {
        NONE,
        DATE,
        DISTANCE,
        ALPHABETICAL;

        /** The type of the ordinal; NONE for an unknown one. */
        public static SortType fromOrdinal(int ordinal) {
            SortType[] types = values();
            // An out-of-range ordinal from a damaged parcel, such as 7 or -1, gives NONE instead
            // of throwing.
            return ordinal >= 0 && ordinal < types.length ? types[ordinal] : NONE;
        }
    }

    private final String title;
    private final SortType type;

    private SortTab(String title, SortType type) {
        this.title = title;
        this.type = type;
    }

    public static SortTab create(String title, SortType type) {
        return new SortTab(title, type);
    }

    public String getTitle() {
        return title;
    }

    public SortType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Only the ordinal is written, so reordering the constants changes which type an already
        // written parcel reads back as.
        dest.writeInt(type.ordinal());
    }

    public static final Parcelable.Creator<SortTab> CREATOR = new Parcelable.Creator<SortTab>() {
        @Override
        public SortTab createFromParcel(Parcel in) {
            // The reads follow the write order: the string first, then the int.
            return new SortTab(in.readString(), SortType.fromOrdinal(in.readInt()));
        }

        @Override
        public SortTab[] newArray(int size) {
            return new SortTab[size];
        }
    };
}
