/*
 * Reads a long setting from a string resource or from the key-value store, parsing it with
 * Long.valueOf and returning a Result with the key, a source tag, the value and a found flag.
 * Empty or unparseable text keeps the caller's default with found false.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Logger;

public class LongSettings implements TypedSettings<Long> {

    private final Context context;
    private final KeyValueTable store;

    public LongSettings(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public synchronized Result<Long> loadFromResources(String key, Long defaultV) {
        Long result = defaultV;
        boolean found = false;

        // Android has no long resource type, so the number is read as a string resource.
        int resId = ResourceHelper.getResourceId("string", key);
        if (resId > 0) {
            String strVal = context.getResources().getString(resId);
            if (!TextUtils.isEmpty(strVal)) {
                try {
                    result = Long.valueOf(strVal);
                    found = true;
                } catch (NumberFormatException ex) {
                    // no numeric value, ignore
                }
            }
        }

        return new Result<>(key, "resource", result, found);
    }

    @Override
    public synchronized Result<Long> loadFromDatabase(String key, Long defaultV) {
        Long result = defaultV;
        boolean found = false;

        // A null or closed store returns the default.
        if (store != null && store.isOpen()) {
            try {
                String strVal = store.getValue(key);
                if (!TextUtils.isEmpty(strVal)) {
                    // Long.valueOf rejects a suffix or fraction such as "12L" or "1.5" and
                    // anything beyond the 64-bit range; all of these keep the default.
                    result = Long.valueOf(strVal);
                    found = true;
                }
            } catch (NumberFormatException ex) {
                // no numeric value, ignore
            } catch (KeyValueTable.MissingValueException ex) {
                Logger.verbose("LongSettings", ex.getMessage());
            }
        }

        return new Result<>(key, "database", result, found);
    }
}
