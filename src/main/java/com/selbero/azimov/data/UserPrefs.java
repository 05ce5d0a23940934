/*
 * Gives each database and signed-in user a private preferences file and caches one wrapper per
 * file name. forUser builds the name from "prefs", the given name or the current database name,
 * and the "Sync_username" value from GlobalSettings. When a user name is present and the wrapper
 * for the plain file is already cached, its entries are copied into the user's file and the old
 * file is emptied. getDefault is the usual entry point, while clearAll and resetCache act on the
 * whole cache.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Preferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper for managing user specific preferences, cached per preferences file
 */
public final class UserPrefs implements Preferences {

    private final SharedPreferences prefs;

    /**
     * Keyed by the sanitized file name; only files opened in this process appear here.
     */
    private static HashMap<String, UserPrefs> instances = new HashMap<String, UserPrefs>();

    private UserPrefs( Context context, String dbName ) {
        prefs = context.getSharedPreferences( dbName, Context.MODE_PRIVATE );
    }

    /**
     * Example: name "main db" with user "user 1" gives "prefs.main db.user 1", sanitized to
     * "prefs.main_db.user_1", while the old name becomes "prefs.main_db". An empty name falls back
     * to StorageManager.getDbName(); with neither, the name is just "prefs".
     */
    public static synchronized UserPrefs forUser( Context context, String name ) {
        String prefsName = "prefs";
        if( !TextUtils.isEmpty( name ) ) {
            prefsName += "." + name;
        } else if( !TextUtils.isEmpty( StorageManager.getDbName() ) ) {
            prefsName += "." + StorageManager.getDbName();
        }

        // If logged in, append the username for uniqueness
        String username = GlobalSettings.getInstance().getString( "Sync_username", "" );
        String sessionPrefsName = prefsName;
        if( !TextUtils.isEmpty( username ) ) {
            sessionPrefsName += "." + username;
        }

        // Turns every character other than letters, digits, dots and hyphens into an underscore,
        // in both the plain and the user-specific name.
        String oldName = prefsName.replaceAll( "[^a-zA-Z0-9.-]", "_" );
        String newName = sessionPrefsName.replaceAll( "[^a-zA-Z0-9.-]", "_" );

        UserPrefs instance = instances.get( newName );
        // Builds a wrapper only once per name; later calls for the same database and user reuse it
        // without moving entries again.
        if( instance == null ) {
            instance = new UserPrefs( context, newName );

            // Move old entries if log in has changed
            if( moveEntries( instance, oldName, newName ) ) {
                // Delete old file
                UserPrefs old = instances.get( oldName );
                if( old != null ) {
                    instances.remove( oldName );
                    // commit() writes synchronously, so the old file is empty on disk before the
                    // new wrapper is cached.
                    old.getPreferences().edit().clear().commit();
                }
            }

            instances.put( newName, instance );
        }

        return instance;
    }

    /**
     * Copies every entry of the cached old wrapper into instance, choosing the setter by value
     * type, and returns true. Copies nothing and returns false when no wrapper is cached under
     * oldName or the two names are equal, as when no user is signed in. Each copied value is
     * written with its own apply().
     */
    private static boolean moveEntries( UserPrefs instance, String oldName, String newName ) {
        UserPrefs old = instances.get( oldName );

        if( old != null && !oldName.equals( newName ) ) {
            Set<? extends Map.Entry<String, ?>> entries = old.prefs.getAll().entrySet();

            // Easier to set explicitly, since we can test each type
            for( Iterator<? extends Map.Entry<String, ?>> iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, ?> entry = iterator.next();
                Object value = entry.getValue();
                String key = entry.getKey();
                if( value instanceof String ) {
                    instance.putString( key, (String) value );
                }
                else if( value instanceof Boolean) {
                    instance.putBoolean( key, (Boolean) value );
                }
                else if( value instanceof Integer ) {
                    instance.putInt( key, (Integer) value );
                }
                else if( value instanceof Float ) {
                    instance.putFloat( key, (Float) value );
                }
                else if( value instanceof Double ) {
                    instance.putDouble( key, (Double) value );
                }
                else if( value instanceof Long ) {
                    instance.putLong( key, (Long) value );
                }
                else if( value instanceof Set ) {
                    instance.putStringSet( key, (Set<String>) value );
                }
                iterator.remove();
            }

            return true;
        }
        return false;
    }

    /**
     * Resolves the file for the current database and signed-in user on every call, so a change of
     * user picks a different file.
     */
    public static synchronized UserPrefs getDefault() {
        return forUser( Controller.getContext(), StorageManager.getDbName() );
    }

    /**
     * Clear all preferences for all users
     */
    public static synchronized void clearAll() {
        // Uses commit(), so each file is cleared on disk before this returns. Files never opened
        // in this process are left as they are.
        for( UserPrefs prefs : instances.values() ) {
            prefs.getPreferences().edit().clear().commit();
        }
    }

    /**
     * Reset internal store of user specific preferences
     */
    public static synchronized void resetCache() {
        // Swaps in an empty map. Wrappers already held by callers keep working on their files, and
        // the next forUser call builds new ones.
        instances = new HashMap<String, UserPrefs>();
    }

    /**
     * Reads through the same float storage as putDouble, so values come back at float precision.
     */
    public final synchronized double getDouble( String key, double defValue ) {
        return (double)prefs.getFloat( key, (float)defValue );
    }

    public final synchronized float getFloat( String key, float defValue ) {
        return prefs.getFloat( key, defValue );
    }

    @Override
    public final synchronized int getInt( String key, int defValue ) {
        return prefs.getInt( key, defValue );
    }

    @Override
    public final synchronized long getLong( String key, long defValue ) {
        return prefs.getLong( key, defValue );
    }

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

    @Override
    public final synchronized void remove( String key ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove( key );
        editor.apply();
    }

    /**
     * Narrows to float before storing, so a value such as 0.1 is kept as about 0.10000000149.
     */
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
    public void putStringSet( String key, Set<String> set ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet( key, set );
        editor.apply();
    }

    @Override
    public final synchronized void putBoolean( String key, boolean val ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( key, val );
        editor.apply();
    }
}
