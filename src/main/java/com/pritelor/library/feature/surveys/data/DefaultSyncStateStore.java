/*
 * Stores one last-sync timestamp for each data kind in product preferences, as decimal text under
 * PREFIX plus the kind, so the key answers is stored as surveys_last_sync_answers. Reading gives 0
 * when nothing is stored or the stored text does not parse as a number.
 */
package com.pritelor.library.feature.surveys.data;

import com.pritelor.core.product.ProductPreferences;

/**
 * Remembers when each kind of survey data was last synced with the server.
 */
public class DefaultSyncStateStore {
    private static final String PREFIX = "surveys_last_sync_";

    private final ProductPreferences preferences;

    public DefaultSyncStateStore(ProductPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The time of the last successful sync in milliseconds, or 0 if there was none.
     */
    public long getLastSyncTime(String key) {
        String value = preferences.getString(PREFIX + key, null);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setLastSyncTime(String key, long time) {
        preferences.putString(PREFIX + key, String.valueOf(time));
    }
}
