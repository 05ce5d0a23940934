/*
 * Holds a player's game score, rank and player count parsed from JSON.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

public class GameStats {
    private Integer score;
    private Integer rank;
    private Integer players;

    public GameStats() {
    }

    public GameStats(JSONObject json) {
        // Each field is null when its key is absent, so callers can tell a missing value from
        // zero. A value that is present but not numeric becomes 0 through optInt.
        this.rank = json.has("rank") ? json.optInt("rank") : null;
        this.players = json.has("players") ? json.optInt("players") : null;
        this.score = json.has("score") ? json.optInt("score") : null;
    }

    public Integer getScore() { return score; }

    public Integer getPlayers() {
        return players;
    }

    public Integer getRank() {
        return rank;
    }
}
