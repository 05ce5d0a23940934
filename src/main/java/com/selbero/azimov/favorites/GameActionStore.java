package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.Util;

import java.util.List;
import java.util.Map;

/**
 * Stores game user actions
 */
public class GameActionStore extends DatabaseModel {

    /**
     * Log action
     */
    public static void logAction(String actionType, Map<String,Object> ref) {

        // Create values
        ContentValues aValues = new ContentValues();
        aValues.put("synchronised", 0);
        aValues.put("action_type", actionType);

        // Convert ref to json
        if (ref!=null) {
            // ref is left unset when null, so the column takes its table default.
            aValues.put("ref", Util.mapToJson(ref).toString());
        }

        // Add the data
        aValues.put("pid", StorageManager.getDbName());

        // Save the action
        getDatabase().insert("GameUserAction", null, aValues);

    }

    /**
     * Set actions as synchronized
     */
    public static void markSynced(List<Integer> localIds) {

        // New values
        ContentValues aValues = new ContentValues();
        aValues.put("synchronised", 1);

        // Set as done
        getDatabase().update("GameUserAction", aValues, "_id IN ("+ TextUtils.join(",", localIds)+") AND pid = ?", new String[]{StorageManager.getDbName()});
    }


    /**
     * Get all unsynchronised actions
     */
    public static Cursor getUnsynced() {

        // Create query
        return getDatabase().query(
                "GameUserAction",
                new String[]{"_id", "action_type", "ref", "timestamp"},
                "pid = ? AND synchronised=0",
                new String[]{StorageManager.getDbName()},
                null, null, null);
    }

}
