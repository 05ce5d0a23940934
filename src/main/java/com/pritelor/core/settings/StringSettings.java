/*
 * Reads a string setting from a string resource or from the key-value store, returning a Result
 * with the key, a source tag, the value and a found flag.
 */
package com.pritelor.core.settings;

import android.content.Context;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Logger;

public class StringSettings implements TypedSettings<String> {

    private final Context context;
    private final KeyValueTable store;

    public StringSettings(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public synchronized Result<String> loadFromResources(String key, String defaultV) {
        String result = defaultV;
        boolean found = false;

        int resId = ResourceHelper.getResourceId("string", key);
        if (resId > 0) {
            // Any matching resource counts as found, even an empty string.
            result = context.getString(resId);
            found = true;
        }

        return new Result<>(key, "resource", result, found);
    }

    @Override
    public synchronized Result<String> loadFromDatabase(String key, String defaultV) {
        String result = defaultV;
        boolean found = false;

        // A null or closed store returns the default.
        if (store != null && store.isOpen()) {
            try {
                // Unlike the numeric loaders, any value the store returns, empty included, is
                // taken as found; only a missing key keeps the default.
                result = store.getValue(key);
                found = true;
            } catch (KeyValueTable.MissingValueException ex) {
                Logger.verbose("StringSettings", ex.getMessage());
            }
        }

        return new Result<>(key, "database", result, found);
    }

}
