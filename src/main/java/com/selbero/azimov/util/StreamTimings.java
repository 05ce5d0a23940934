package com.selbero.azimov.util;

import com.pritelor.config.AppConfig;

import org.json.JSONObject;

public class StreamTimings {

    private static final String TAG = StreamTimings.class.toString();

    /**
     * Returns the frequency in ms at which stream updates are processed.
     *
     * Defaults to 60 seconds
     */
    public static long getStreamUpdateFrequency() {
        // The config value is in seconds; e.g. 30 gives 30000 ms.
        long frequency = getConfig().optLong("stream_update_frequency", 60);
        frequency *= 1000L;

        // Clamped to at least 2000 ms, so 0, 1 or negative values all give 2 seconds.
        return (frequency < 2000L) ? 2000L : frequency;
    }

    /**
     * Returns the time at which session live gets activated in unix ms
     *
     * Defaults to January 19, 2038
     */
    public static long getSessionLiveStart() {
        // Config holds unix seconds; multiplying by 1000L in long arithmetic avoids int overflow
        // of the Integer.MAX_VALUE default.
        return getConfig().optLong("session_live_start", Integer.MAX_VALUE) * 1000L;
    }

    /**
     * Returns the time at which session live closes in unix ms
     *
     * Defaults to January 19, 2038
     */
    public static long getSessionLiveClose() {
        return getConfig().optLong("session_live_close", Integer.MAX_VALUE) * 1000L;
    }

    private static JSONObject getConfig() {
        return AppConfig.getSessionLive();
    }

}
