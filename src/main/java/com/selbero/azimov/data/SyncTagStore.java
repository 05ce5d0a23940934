/*
 * Keeps tag selections in the sync_tags table of the user data database, and flags each row with
 * whether it has been synced yet. Saving resets the flag to 0, and markSynced sets it to 1.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;

import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.navigation.AttendeeTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SyncTagStore {

    private SQLiteDatabase getDatabase() {
        return UserDataDatabase.getInstance()
                             .openDatabase();
    }

    public Collection<Tag> getSyncTags() {
        Cursor cursor = getDatabase().query("sync_tags", new String[]{"active", "serial"}, null, null, null, null, null);
        List<Tag> tags = new ArrayList<Tag>();

        while (cursor.moveToNext()) {
            Tag tag = new AttendeeTag(cursor.getString(1));
            // Column 0 is active and column 1 is serial, following the projection order; only
            // active 1 counts as selected.
            tag.setSelected(cursor.getInt(0) == 1);
            tags.add(tag);
        }

        cursor.close();

        return tags;
    }

    public void saveSyncTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("active", tag.isSelected());
        values.put("serial", tag.getSerial());
        values.put("synced", 0);

        // CONFLICT_REPLACE replaces a row that breaks a unique constraint instead of failing the
        // insert.
        getDatabase().insertWithOnConflict("sync_tags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void markSynced(String serials) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);

        // serials is inserted as written into an IN list, so it must already be a comma-separated
        // SQL value list.
        getDatabase().update("sync_tags", values, "serial in (" + serials + ")", null);
    }
}
