/*
 * Wraps SharedPreferences with typed getters that take a default and typed setters. Short put and
 * get overloads pick the string or long variant by the argument's type.
 */
package com.selbero.azimov.interfaces;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Key-value preferences of the user (backed by SharedPreferences).
 */
public interface Preferences {
    SharedPreferences getPreferences();

    boolean contains(String key);

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    Set<String> getStringSet(String key, Set<String> defValue);

    void putString(String key, String val);

    void putBoolean(String key, boolean val);

    void putInt(String key, int val);

    void putLong(String key, long val);

    void putStringSet(String key, Set<String> set);

    void remove(String key);

    /** Short form of {@link #putString(String, String)}. */
    default void put(String key, String val) {
        putString(key, val);
    }

    /** Short form of {@link #putLong(String, long)}. */
    default void put(String key, long val) {
        // An int argument widens to long and lands here, so put(key, 5) stores a long, not an int.
        // Use putInt when getInt will read the value back.
        putLong(key, val);
    }

    /** Short form of {@link #getString(String, String)}. */
    default String get(String key, String defValue) {
        return getString(key, defValue);
    }

    /** Short form of {@link #getLong(String, long)}. */
    default long get(String key, long defValue) {
        // A null default cannot be a long, so get(key, null) resolves to the String overload.
        return getLong(key, defValue);
    }
}
