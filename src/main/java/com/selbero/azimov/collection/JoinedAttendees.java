/*
 * Parses a JSON array of joined attendees into user-id strings, dropping the current attendee, and
 * sorts them against blockedSerials and selectedSerials, which are both read once in the
 * constructor. Each public string method parses the array again through joinedSerials() and
 * returns comma-joined ids: those in neither list, those selected but not blocked, and those
 * blocked.
 */
package com.selbero.azimov.collection;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joined attendees parsed from a JSON array.
 * <pre>
 * The serials of the joined attendees are further categorized into unlisted, selected and
 * blocked serials.
 */
public class JoinedAttendees {
    private final List<String> blockedSerials;
    private static final long startTime = AppConfig.getSessionLiveTimeTillInactive();
    private final List<String> selectedSerials;
    private JSONArray attendeesJson;

    /**
     * Create new collection of joined attendees from the json received
     *
     * @param attendeesJson the joined attendees
     */
    public JoinedAttendees(JSONArray attendeesJson) {
        this.attendeesJson = attendeesJson;
        blockedSerials = FriendsDatabase.getInstance().getLinkedAttendeeIds();
        String userSelectedData = AttendeeFavorites.columnNames();
        // Splitting an empty string yields one empty entry, which no numeric id matches.
        selectedSerials = Arrays.asList(userSelectedData.split(","));
    }

    /**
     * Serials of joined attendees other than the current user
     *
     * @return the serials
     */
    public ArrayList<String> joinedSerials() {
        final ArrayList<String> result = new ArrayList<>();
        // With no array, every string method returns an empty string.
        if (attendeesJson == null) {
            return result;
        }
        for (int idx = 0; idx < attendeesJson.length(); idx++) {
            try {
                JSONObject js = attendeesJson.getJSONObject(idx);
                final JoinedAttendee joinedAttendee = new JoinedAttendee(js);
                // An element that is not an object is logged and skipped, and ids equal to
                // AttendeeApi's current attendee id are left out.
                if (joinedAttendee.getUserId() != AttendeeApi.getInstance().getAttendeeId()) {
                    result.add(joinedAttendee.getUserId() + "");
                }
            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.collection.AttendeesInSessionLive", "getSerialsOfJoinedAttendees", e);
            }

        }
        return result;
    }

    public String unlistedSerials() {
        final List<String> joinedSerials = joinedSerials();
        // joinedSerials builds a fresh list on each call, so removing from it here changes nothing
        // else. Example: joined 5, 7, 9 with blocked 7 and selected 9 leaves "5".
        joinedSerials.removeAll(blockedSerials);
        joinedSerials.removeAll(selectedSerials);
        final StringBuilder result = new StringBuilder();
        for (String serial : joinedSerials) {
            // A comma goes before every id but the first, which is found by the builder still
            // being empty.
            if (!result.toString().equals("")) {
                result.append(",");
            }
            result.append(serial);
        }
        return result.toString();
    }

    public String selectedJoinedSerials() {
        final List<String> joinedSerials = joinedSerials();
        final StringBuilder result = new StringBuilder();
        for (String serial : joinedSerials) {
            // The same example gives "9"; an id in both lists counts only as blocked.
            if (selectedSerials.contains(serial)  && !blockedSerials.contains(serial)) {
                if (!result.toString().equals("")) {
                    result.append(",");
                }
                result.append(serial);
            }
        }
        return result.toString();
    }

    public String blockedJoinedSerials() {
        final List<String> joinedSerials = joinedSerials();
        final StringBuilder result = new StringBuilder();
        for (String serial : joinedSerials) {
            // Blocked ids are listed even when they are also selected; the example gives "7".
            if (blockedSerials.contains(serial)) {
                if (!result.toString().equals("")) {
                    result.append(",");
                }
                result.append(serial);
            }
        }
        return result.toString();
    }

    private class JoinedAttendee {
        private long modified;
        private boolean active;
        private long userId;

        JoinedAttendee(JSONObject object) {
            try {
                // Fields are read in order and a JSONException is only logged, so a missing
                // user_id leaves userId at 0, which joinedSerials then reports as "0" unless the
                // current id is 0.
                userId = object.getLong("user_id");
                modified = DateUtil.parseIso8601(object.getString("modified")).getTime();
                active = object.getInt("active") == 1;
            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.collection.AttendeesInSessionLive", "JoinedAttendee", e);
            }
        }

        public long getUserId() {
            return userId;
        }
    }
}
