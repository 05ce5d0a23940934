/*
 * Reads the vote event id setting once and reports whether favorite voting is on.
 */
package com.selbero.azimov.config;

import android.text.TextUtils;

import com.selbero.azimov.Settings;

/**
 * Favorite sync as voting (FavoriteSyncApi): on when the setting CONFIG_vote_event_id names the
 * event whose votes are synced.
 */
public class VoteConfig {

    /**
     * Read when the instance is created, so a later change of the setting is seen only by a new
     * VoteConfig.
     */
    private final String eventId = Settings.getString("CONFIG_vote_event_id");

    public boolean isEnabled() {
        return !TextUtils.isEmpty(eventId);
    }

    public String getEventId() {
        return eventId;
    }
}
