/*
 * Reads an integer setting from an Android integer resource or from the key-value store, returning
 * a Result with the key, a source tag, the value and a found flag; on a miss the caller's default
 * comes back with found false.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Logger;

public class IntegerSettings implements TypedSettings<Integer> {

    private final Context context;
    private final KeyValueTable store;

    public IntegerSettings(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public synchronized Result<Integer> loadFromResources(String key, Integer defaultV) {
        Integer result = defaultV;
        boolean found = false;

        // An integer resource needs no parsing, unlike the stored text below.
        int resId = ResourceHelper.getResourceId("integer", key);
        if (resId > 0) {
            found = true;
            result = context.getResources().getInteger(resId);
        }

        return new Result<>(key, "resource", result, found);
    }

    @Override
    public synchronized Result<Integer> loadFromDatabase(String key, Integer defaultV) {
        Integer result = defaultV;
        boolean found = false;

        // A null or closed store returns the default.
        if (store != null && store.isOpen()) {
            try {
                String strVal = store.getValue(key);
                if (!TextUtils.isEmpty(strVal)) {
                    // Integer.valueOf accepts "-42" or "+7" but throws on "1.0" or "3000000000",
                    // which keeps the default.
                    result = Integer.valueOf(strVal);
                    found = true;
                }
            } catch (NumberFormatException ex) {
                // no numeric value, ignore
            } catch (KeyValueTable.MissingValueException ex) {
                Logger.verbose("IntegerSettings", ex.getMessage());
            }
        }

        return new Result<>(key, "database", result, found);
    }

}
