/*
 * Reads a boolean setting either from an Android bool resource named by the key or from the
 * key-value store, returning a Result with the key, a source tag, the value and a found flag. Each
 * loader starts from the caller's default, so the value equals the default whenever found is
 * false. The two loaders don't call each other; the caller picks which to try.
 */
package com.pritelor.core.settings;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.data.KeyValueTable;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.util.Logger;

public class BooleanSettings implements TypedSettings<Boolean> {

    /**
     * Stored text is compared case-insensitively with these lists; anything else, e.g. "Y" or
     * "on", keeps the default with found false.
     */
    private static final String[] falseValues = {"0", "false", "no"};
    private static final String[] trueValues = {"1", "true", "yes"};

    private final Context context;
    private final KeyValueTable store;

    public BooleanSettings(Context context, KeyValueTable store) {
        this.context = context;
        this.store = store;
    }

    @Override
    public synchronized Result<Boolean> loadFromResources(String key, Boolean defaultV) {
        Boolean result = defaultV;
        boolean found = false;

        int resId = ResourceHelper.getResourceId("bool", key);
        // Only a positive id counts as a hit.
        if (resId > 0) {
            found = true;
            result = context.getResources().getBoolean(resId);
        }

        return new Result<>(key, "resource", result, found);
    }

    @Override
    public synchronized Result<Boolean> loadFromDatabase(String key, Boolean defaultV) {
        Boolean result = defaultV;
        boolean found = false;

        // A null or closed store skips the lookup, giving the default as not found.
        if (store != null && store.isOpen()) {
            try {
                String strVal = store.getValue(key);
                if (!TextUtils.isEmpty(strVal)) {
                    for (String trueValue : trueValues) {
                        if (strVal.equalsIgnoreCase(trueValue)) {
                            result = true;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (String falseValue : falseValues) {
                            if (strVal.equalsIgnoreCase(falseValue)) {
                                result = false;
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } catch (KeyValueTable.MissingValueException ex) {
                // A missing key is logged and yields the default, not an error.
                Logger.verbose("BooleanSettings", ex.getMessage());
            }
        }

        return new Result<>(key, "database", result, found);
    }
}
