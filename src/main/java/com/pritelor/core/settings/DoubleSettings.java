/*
 * Reads a double setting from a string resource or from the key-value store and parses it with
 * Double.valueOf, returning a Result with the key, a source tag, the value and a found flag. Empty
 * or unparseable text keeps the caller's default with found false.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Logger;

public class DoubleSettings implements TypedSettings<Double> {

    private final Context context;
    private final KeyValueTable store;

    public DoubleSettings(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public synchronized Result<Double> loadFromResources(String key, Double defaultV) {
        Double result = defaultV;
        boolean found = false;

        // Android has no double resource type, so the number is kept as a string resource and
        // parsed here.
        int resId = ResourceHelper.getResourceId("string", key);
        if (resId > 0) {
            String strVal = context.getResources().getString(resId);
            if (!TextUtils.isEmpty(strVal)) {
                try {
                    result = Double.valueOf(strVal);
                    found = true;
                } catch (NumberFormatException ex) {
                    // no numeric value, ignore
                }
            }
        }

        return new Result<>(key, "resource", result, found);
    }

    @Override
    public synchronized Result<Double> loadFromDatabase(String key, Double defaultV) {
        Double result = defaultV;
        boolean found = false;

        // A null or closed store returns the default.
        if (store != null && store.isOpen()) {
            try {
                String strVal = store.getValue(key);
                if (!TextUtils.isEmpty(strVal)) {
                    // A parse failure jumps to the catch before found is set; e.g. "1e3" gives
                    // 1000.0, while "abc" keeps the default.
                    result = Double.valueOf(strVal);
                    found = true;
                }
            } catch (NumberFormatException ex) {
                // no numeric value, ignore
            } catch (KeyValueTable.MissingValueException ex) {
                Logger.verbose("DoubleSettings", ex.getMessage());
            }
        }

        return new Result<>(key, "database", result, found);
    }

}
