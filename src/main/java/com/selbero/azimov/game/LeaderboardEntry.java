/*
 * Parses one leaderboard row from JSON and compares rows by all four fields, with a matching
 * hashCode.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * One row of the game leaderboard: an attendee, the rank and the points.
 */
public class LeaderboardEntry {
    private final long attendeeId;
    private final int rank;
    private final String name;
    private final int points;

    public LeaderboardEntry(JSONObject json) {
        // Missing fields give 0 and an empty name.
        attendeeId = json.optLong("attendee_id");
        rank = json.optInt("rank");
        // optString with no fallback gives "" for a missing name, so name is never null and equals
        // and hashCode can use it directly.
        name = json.optString("name");
        points = json.optInt("points");
    }

    public long getAttendeeId() { return attendeeId; }

    /** The attendee's serial, the same value as the attendee id. */
    public long getSerial() { return attendeeId; }

    public int getRank() { return rank; }

    public String getName() { return name; }

    public int getPoints() { return points; }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so null compares unequal.
        if (!(o instanceof LeaderboardEntry)) {
            return false;
        }
        LeaderboardEntry other = (LeaderboardEntry) o;
        return attendeeId == other.attendeeId && rank == other.rank && points == other.points
                && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // The long is folded to an int as Long.hashCode does. For example, id 5, rank 1, name ""
        // and points 10 give 5, then 156, then 4836, then 149926.
        int result = (int) (attendeeId ^ (attendeeId >>> 32));
        result = 31 * result + rank;
        result = 31 * result + name.hashCode();
        return 31 * result + points;
    }
}
