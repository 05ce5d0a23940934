/*
 * Stores settings that are not tied to a user in the private "prefsGlobal" file, such as the
 * "Sync_username" entry that UserPrefs reads to pick a per-user file. Reads go straight to
 * SharedPreferences. Each write opens an editor, sets one key and calls apply(), so readers see
 * the change at once and it reaches disk in the background.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preferences;

import java.util.Set;

/**
 * Singleton wrapper around Android SharedPreferences.
 */
public class GlobalSettings implements Preferences {

    /**
     * Opened once per instance; after reset(), a later getInstance() builds a fresh wrapper on the
     * same file.
     */
    private final SharedPreferences prefs;
    private static GlobalSettings instance = null;

    private GlobalSettings() {
        prefs = Controller.getContext().getSharedPreferences( "prefsGlobal", Context.MODE_PRIVATE );
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static GlobalSettings getInstance() {
        if( instance == null ) {
            instance = new GlobalSettings();
        }
        return instance;
    }

    /**
     * Drops only the cached wrapper. Stored values stay in the file and are seen again by the next
     * instance.
     */
    public synchronized static void reset() {
        instance = null;
    }

    @Override
    public final synchronized int getInt( String key, int defValue ) {
        return prefs.getInt( key, defValue );
    }

    @Override
    public final synchronized long getLong( String key, long defValue ) {
        return prefs.getLong( key, defValue );
    }

    /**
     * Gives callers the raw preferences for operations this wrapper does not offer, such as
     * several edits in one commit.
     */
    @Override
    public synchronized SharedPreferences getPreferences() {
        return prefs;
    }

    @Override
    public final synchronized String getString( String key, String defValue ) {
        return prefs.getString( key, defValue );
    }

    @Override
    public Set<String> getStringSet( String key, Set<String> defValue ) {
        return prefs.getStringSet( key, defValue );
    }

    @Override
    public final synchronized boolean contains( String key ) {
        return prefs.contains( key );
    }

    @Override
    public final synchronized boolean getBoolean( String key, boolean defValue ) {
        return prefs.getBoolean( key, defValue );
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    @Override
    public final synchronized void remove( String key ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove( key );
        editor.apply();
    }

    @Override
    public final synchronized void putInt( String key, int val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt( key, val );
        editor.apply();
    }

    @Override
    public final synchronized void putLong( String key, long val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong( key, val );
        editor.apply();
    }

    @Override
    public final synchronized void putString( String key, String val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( key, val );
        editor.apply();
    }

    @Override
    public void putStringSet( String key, Set<String> val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet( key, val );
        editor.apply();
    }

    @Override
    public final synchronized void putBoolean( String key, boolean val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( key, val );
        editor.apply();
    }
}
