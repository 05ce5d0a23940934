/*
 * Reads and writes the last sync time for one serial key in the attendee_sync_time table of the
 * user data database. The constructor loads any stored row once, and saveSyncTime writes the
 * current clock time. isExpired compares the loaded time plus the configured lifetime against now.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.favorites.UserDataDatabase;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeSyncTime {

    private final int SYNC_TIME_INDEX = 0;
    private final int ID_INDEX = 1;
    private int id = -1;
    private String serialRef = "-1";
    private long syncTime = -1;

    public AttendeeSyncTime(final String serialKey) {

        // QUICK CHECK
        if ("-1".equals(serialKey))
            return;

        // ASSIGN
        serialRef = serialKey;

        // READ
        final Cursor cursor = getDatabase().query("attendee_sync_time", new String[]{ "sync_time", "id"}, "serial_ref = ?", new String[] { serialRef }, null, null, null);

        // Only the first matching row is read; if none matches, syncTime and id stay -1. A key of
        // "-1" returns earlier without any read.
        if (cursor.moveToNext()) {

            syncTime = cursor.getLong(SYNC_TIME_INDEX);
            id = cursor.getInt(ID_INDEX);
        }

        cursor.close();
    }


    private SQLiteDatabase getDatabase() {

        return UserDataDatabase.getInstance().openDatabase();
    }

    public void saveSyncTime() {

        final ContentValues values = new ContentValues();

        values.put("sync_time", System.currentTimeMillis());

        // id is sent only when a row was loaded, so CONFLICT_REPLACE replaces that row. The
        // in-memory syncTime is not updated here.
        if (id > -1)
            values.put("id", id);

        values.put("serial_ref", serialRef);

        getDatabase().insertWithOnConflict("attendee_sync_time", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return true while the last sync time plus the configured lifetime lies in the future
     */
    public boolean isExpired() {

        final long lifetime = AppConfig.getAuxAttendeesLifetime();

        // For example, syncTime 1000 and lifetime 500 give true while the clock reads below 1500.
        return (syncTime + lifetime) > System.currentTimeMillis();
    }
}
