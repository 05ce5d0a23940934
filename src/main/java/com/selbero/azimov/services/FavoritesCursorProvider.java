/*
 * Maps each favorite type to a cursor over that type's rows that are not yet synchronised, so a
 * sync pass can read one favorites table per type. getFavoritesCursor runs a new query for the
 * chosen type on every call.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.util.Logger;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.favorites.VenueFavorites;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FavoritesCursorProvider {

    private final static String TAG = "aq";

    private Map<FavoriteSyncApi.FavoriteType, Set<Integer>> favoritesByType;

    public FavoritesCursorProvider() {
        favoritesByType = new HashMap<>();
    }

    public Cursor getFavoritesCursor(FavoriteSyncApi.FavoriteType type) {
        switch (type) {
            case event:
                return EventFavorites.getUnsynchronisedExt();
            case venue:
                return VenueFavorites.getUnsynchronisedExtCursor();
            case index:
                return FavoriteIndex.getUnsynchronisedExt();
            case attendee:
                return AttendeeFavorites.getUnsynchronisedExt();
            // A type without a case here is logged as a warning and falls through to return null,
            // so callers must handle a null cursor.
            default:
                Logger.logWarning(TAG, "unknown favorite type ='" + type.name() + "'");
        }
        return null;
    }
}
