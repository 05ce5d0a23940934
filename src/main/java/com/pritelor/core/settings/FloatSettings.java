/*
 * Reads a float setting from a string resource or from the key-value store and parses it with
 * Float.valueOf, returning a Result with the key, a source tag, the value and a found flag. Empty
 * or unparseable text keeps the caller's default with found false.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Logger;

public class FloatSettings implements TypedSettings<Float> {

    private final Context context;
    private final KeyValueTable store;

    public FloatSettings(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public synchronized Result<Float> loadFromResources(String key, Float defaultV) {
        Float result = defaultV;
        boolean found = false;

        // The float is read as a string resource and parsed here.
        int resId = ResourceHelper.getResourceId("string", key);
        if (resId > 0) {
            String strVal = context.getResources().getString(resId);
            if (!TextUtils.isEmpty(strVal)) {
                try {
                    // found is set only after parsing succeeds.
                    result = Float.valueOf(strVal);
                    found = true;
                } catch (NumberFormatException ex) {
                    // no numeric value, ignore
                }
            }
        }

        return new Result<>(key, "resource", result, found);
    }

    @Override
    public synchronized Result<Float> loadFromDatabase(String key, Float defaultV) {
        Float result = defaultV;
        boolean found = false;

        // A null or closed store returns the default.
        if (store != null && store.isOpen()) {
            try {
                String strVal = store.getValue(key);
                if (!TextUtils.isEmpty(strVal)) {
                    // Out-of-range text does not throw: "1e40" parses to Infinity and counts as
                    // found, while "abc" keeps the default.
                    result = Float.valueOf(strVal);
                    found = true;
                }
            } catch (NumberFormatException ex) {
                // no numeric value, ignore
            } catch (KeyValueTable.MissingValueException ex) {
                Logger.verbose("FloatSettings", ex.getMessage());
            }
        }

        return new Result<>(key, "database", result, found);
    }
}
