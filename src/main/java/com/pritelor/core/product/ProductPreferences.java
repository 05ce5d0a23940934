/*
 * Thin wrapper over one private SharedPreferences file that every instance shares; reads return
 * the default when the key is absent. Writes use apply(), so memory updates at once and the disk
 * write happens asynchronously.
 */
package com.pritelor.core.product;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

/**
 * App-wide key/value store of the product (its own shared preferences file).
 */
public class ProductPreferences {

    private static final String NAME = "product_preferences";

    private final SharedPreferences prefs;

    public ProductPreferences() {
        this(Controller.getContext());
    }

    public ProductPreferences(Context context) {
        this.prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
