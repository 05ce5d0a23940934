/*
 * Static accessors that read API endpoint and feed values from Settings by key, several passing a
 * default as the second argument; imageUploadUrl chains two lookups so that a second key can
 * supply its value.
 */
package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * Provides API related settings.
 */
public class ApiEndpoints {

    /**
     * The photo tag feed's host; a setting can point it elsewhere.
     */
    public static String instagramBaseUrl() {
        return Settings.getString("API_instagram_base_url", "https://api.instagram.com/");
    }

    public static String instagramHashtag() {
        // The default passed here is null rather than a string.
        return Settings.getString("API_instagram_hashtag", null);
    }

    public static int shareScheduleFrequencySecs() {
        return Settings.getInteger("API_share_my_sched_frequency_secs", 60);
    }

    public static String ticketsAvailabilityUrl() {
        return Settings.getString("API_url_tickets_availability");
    }

    public static String seatsUrl() {
        return Settings.getString("API_get_seats_url");
    }

    public static String registerSessionsUrl() {
        return Settings.getString("API_register_for_sessions_url");
    }

    public static String imageUploadUrl() {
        // The default is itself a Settings lookup, so the first key's value is used if set, then
        // the second key's, then the fixed proxy address.
        return Settings.getString(
            "API_url_upload_image",
            Settings.getString("CONFIG_psn_image_upload_url",
                "https://util.example/proxy/image")
            );
    }
}
