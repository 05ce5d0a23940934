/*
 * Holds the attendee ids for the "my_network" game tab, read from the JSON "attendees" array, and
 * hands itself to MyNetworkFragment for display. The id list stays null when that array is
 * missing.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeesTab extends GameTab implements Parcelable {
    private ArrayList<Integer> attendeeIds;

    public AttendeesTab(JSONObject json) {
        super(json);

        JSONArray actionsJson = json.optJSONArray("attendees");

        if (actionsJson != null) {
            attendeeIds = Util.jsonToIntList(actionsJson);
        }
    }

    @Override
    public Fragment createFragment() {
        return MyNetworkFragment.newInstance(this);
    }

    public ArrayList<Integer> getAttendeeIds() { return attendeeIds; }

    @Override
    public int describeContents() { return 0; }

    private AttendeesTab(Parcel in) {
        super(in);

        // Read after GameTab's label and key, in the same order writeToParcel uses. The list
        // travels as one serialized ArrayList rather than element by element.
        attendeeIds = (ArrayList<Integer>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeSerializable(attendeeIds);
    }

    public static final Parcelable.Creator<AttendeesTab> CREATOR
            = new Parcelable.Creator<AttendeesTab>() {
        @Override
        public AttendeesTab createFromParcel(Parcel in) {
            return new AttendeesTab(in);
        }

        @Override
        public AttendeesTab[] newArray(int size) {
            return new AttendeesTab[size];
        }
    };
}
