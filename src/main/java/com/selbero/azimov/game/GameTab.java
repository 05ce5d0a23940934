/*
 * Base class for game tabs: it keeps the label and key read from JSON, writes them to a parcel,
 * and leaves createFragment to each subclass.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public abstract class GameTab implements Parcelable {
    private String label;
    private String key;

    public GameTab(JSONObject json) {
        // optString yields an empty string for a missing label or key.
        label = json.optString("label");
        key = json.optString("key");
    }

    protected GameTab(Parcel in) {
        // Reads label then key, matching writeToParcel; subclasses read their own fields after
        // calling this.
        label = in.readString();
        key = in.readString();
    }

    public String getLabel() { return label; }
    public String getKey() { return key; }

    public abstract Fragment createFragment();

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(key);
    }
}
