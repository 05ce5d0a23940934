/*
 * Keeps computed values in the private "prefsCache" preferences file so they are worked out once
 * rather than on every call. A lazily created single instance wraps the file, and its typed
 * getters and setters pass straight through to it. getCachedBoolean and getCachedInt combine a
 * lookup with a fallback that computes and stores the value the first time a key is missing.
 * clear() wipes every cached entry, so the next cached lookup calls its check or source again.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.favorite.AvailabilityCheck;

public final class CacheSettings  {

    /**
     * Backing file, opened once from the application context; every member below reads and writes
     * through it.
     */
    private final SharedPreferences prefs;

    private static CacheSettings instance = null;

    private CacheSettings() {
        prefs = Controller.getContext().getSharedPreferences( "prefsCache", Context.MODE_PRIVATE );
    }

    /**
     * Creates the instance on the first call, so Controller.getContext() must already return a
     * context by then.
     */
    public static CacheSettings getInstance() {
        if( instance == null ) {
            instance = new CacheSettings();
        }
        return instance;
    }

    /**
     * Doubles are kept as floats, so a stored value comes back rounded to float precision; for
     * example, 0.1 returns about 0.10000000149.
     */
    public final synchronized double getDouble( String key, double defValue ) {
        return (double)prefs.getFloat( key, (float)defValue );
    }

    public final synchronized float getFloat( String key, float defValue ) {
        return prefs.getFloat( key, defValue );
    }

    public final synchronized int getInt( String key, int defValue ) {
        return prefs.getInt( key, defValue );
    }

    public final synchronized long getLong( String key, long defValue ) {
        return prefs.getLong( key, defValue );
    }

    public final synchronized String getString( String key, String defValue ) {
        return prefs.getString( key, defValue );
    }

    public final synchronized boolean contains( String key ) {
        return prefs.contains( key );
    }

    public final synchronized boolean getBoolean( String key, boolean defValue ) {
        return prefs.getBoolean( key, defValue );
    }

    /**
     * Removes all keys. apply() updates memory at once and writes to disk in the background.
     */
    public synchronized void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public final synchronized void putDouble( String key, double val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat( key, (float)val );
        editor.apply();
    }

    public final synchronized void putFloat( String key, float val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat( key, val );
        editor.apply();
    }

    public final synchronized void putInt( String key, int val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt( key, val );
        editor.apply();
    }

    public final synchronized void putLong( String key, long val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong( key, val );
        editor.apply();
    }

    public final synchronized void putString( String key, String val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( key, val );
        editor.apply();
    }

    public final synchronized void putBoolean( String key, boolean val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( key, val );
        editor.apply();
    }

    /**
     * Runs check only when key is absent and stores its answer. Later calls return that first
     * result even if availability changes, until clear() removes it.
     */
    public static boolean getCachedBoolean( String key, AvailabilityCheck check ) {
        CacheSettings prefs = getInstance();
        boolean isAvailable;
        if( prefs.contains( key ) ) {
            // The default false never applies here, since contains() has just confirmed the key.
            isAvailable = prefs.prefs.getBoolean( key, false );
        }
        else {
            isAvailable = check.isAvailable();
            prefs.putBoolean( key, isAvailable );
        }
        return isAvailable;
    }

    /**
     * Supplies the value for getCachedInt when the key has not been cached yet.
     */
    public interface IntSource {
        public int getValue();
    }

    /**
     * Uses the same compute-once pattern as getCachedBoolean, for ints. A stored 0 is returned as
     * is, because presence is judged by contains() and not by the value.
     */
    public static int getCachedInt( String key, IntSource source ) {
        CacheSettings prefs = getInstance();
        int value;
        if( prefs.contains( key ) ) {
            value = prefs.prefs.getInt( key, 0 );
        }
        else {
            value = source.getValue();
            prefs.putInt( key, value );
        }
        return value;
    }
}
