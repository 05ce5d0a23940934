/*
 * Collects one friend's favorite serials, grouped by entity type, plus an optional attendee ID in
 * memory, then writes them all in one save call. save first deletes every Favorites row for the
 * friend's social network ID. It then inserts one row per collected serial, tagged with the type's
 * table name, and finally writes the attendee link. Because of the delete, each save replaces the
 * friend's stored favorites with what was added to this instance, minus any rows the database
 * rejects.
 */
package com.selbero.azimov.navigation;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selbero.azimov.model.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Support class for Friend Favorites used as intermediate storage of a friend's favorites and attendee link before
 * they are saved to the database.
 */
public class FriendFavorites {
    private String socialNetworkId;
    private String attendeeId;
    /**
     * Lists are created lazily by getSerials, and addSerial does not check for duplicates, so the
     * same serial can be queued twice.
     */
    private Map<EntityType, ArrayList<String>> serialsByType;

    public FriendFavorites(String socialNetworkId) {
        this.socialNetworkId = socialNetworkId;
        this.serialsByType = new HashMap<>();
    }

    /**
     * Creates and stores an empty list on first use for a type, so addSerial can always append
     * directly.
     */
    private ArrayList<String> getSerials(EntityType entityType) {
        ArrayList<String> list = serialsByType.get(entityType);
        if (list == null) {
            list = new ArrayList<>();
            serialsByType.put(entityType, list);
        }
        return list;
    }

    // DB operations

    private void deleteFavorites(SQLiteDatabase db) {
        String where = "friend_sn_id = ?";
        String[] whereArgs = { socialNetworkId };
        db.delete("Favorites", where, whereArgs);
    }

    private void insertAttendeeLink(SQLiteDatabase db) {
        // When no attendee ID was set, or it is empty, nothing is written and any existing link
        // row is left untouched.
        if (TextUtils.isEmpty(attendeeId)) {
            return;
        }
        ContentValues values = new ContentValues();

        values.put("attendee_id", attendeeId);
        values.put("social_network_id", socialNetworkId);

        // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of failing,
        // so repeated saves do not error here.
        db.insertWithOnConflict("friend_attendee_links", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void insertFavorites(SQLiteDatabase db) {
        Set<Entry<EntityType, ArrayList<String>>> entrySet = serialsByType.entrySet();

        for (Entry<EntityType, ArrayList<String>> entry : entrySet) {
            EntityType entityType = entry.getKey();

            ArrayList<String> serialsList = entry.getValue();

            for (String serial : serialsList) {

                ContentValues values = new ContentValues();

                values.put("friend_sn_id", socialNetworkId);
                values.put("serial", serial);
                values.put("table_name", entityType.getTableName());

                try {
                    db.insertOrThrow("Favorites", null, values);
                } catch (SQLException e) {
                    // Database constraint violation, move on
                    continue;
                }
            }
        }

    }

    // Public API

    /**
     * @return Social Network ID
     */
    public String getSocialNetworkId() {
        return socialNetworkId;
    }

    public void addSerial(EntityType entityType, String serial) {
        getSerials(entityType).add(serial);
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public void save(SQLiteDatabase db) {
        // Clear existing entries for this friend
        deleteFavorites(db);

        // Inserts run after the delete so the new rows are not removed; without the delete, rows
        // from earlier saves would stay beside them.
        insertFavorites(db);
        insertAttendeeLink(db);
    }

};
