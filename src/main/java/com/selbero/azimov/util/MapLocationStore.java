package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.data.PersistentStorage;

/**
 * Utility class for various map location related stuff
 *
 */
public class MapLocationStore {

    /**
     * Save a location in persistent storage.
     *
     * @param context The activity context
     *
     * @param nodeName A name for the location that will be used a label in the map.
     *
     * @param pos a valid LatLng that we can extract latitude and longitude parts from
     *
     * @note Any internal exceptions arising from the DB are not handled here.
     *
     * @return The new location's id in the database
     */
    public static long saveLocation(Context context, String nodeName, LatLng pos, String imagePath) {
        PersistentStorage db = new PersistentStorage();
        db.init(context);
        // pos must be non-null, and coordinates are stored as decimal strings.
        long id = db.insertCustomPin(nodeName, String.valueOf(pos.latitude), String.valueOf(pos.longitude), imagePath);
        // Without the try/finally, an exception from the insert leaves the database open.
        db.close();
        return id;
    }

    /**
     * Delete a location that the user has stored.
     *
     * @param context The activity context
     *
     * @param id An id of a stored location.
     *
     * @note Any internal exceptions arising from the DB are not handled here.
     */
    public static void deleteLocation(Context context, long id) {
        PersistentStorage db = new PersistentStorage();
        db.init(context);
        db.removeCustomPin(id);
        db.close();
    }

    public static boolean isImageFile(String name) {
        return !TextUtils.isEmpty(name) &&
                name.toLowerCase().matches(".*(\\.jpg|\\.png)$");
    }

}
