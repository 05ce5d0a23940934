/*
 * Immutable record of one local favorite queued for the proxy: its object id, favorite type,
 * display subtype, ISO-8601 timestamp string and value. ProxyFavoriteSyncApi builds one per
 * qualifying database row, and ProxySyncProtocol.createRequestJson turns each into one entry of
 * the request's data array.
 */
package com.pritelor.proxy.sync;

import com.selbero.azimov.services.FavoriteSyncApi.FavoriteType;

/**
 * The object id is stored in a field named serial. equals throws a NullPointerException if subtype
 * or timestamp is null, and hashCode is overridden to match.
 */
public class FavoriteSyncItem {
    /**
     * Holds the key produced by keyOf for the row, not the numeric database serial.
     */
    private final String serial;
    private final FavoriteType type;
    private final String subtype;
    private final String timestamp;
    private final int value;

    public FavoriteSyncItem(String serial, FavoriteType type, String subtype, String timestamp,
                            int value) {
        this.serial = serial;
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.value = value;
    }

    public String getObjectId() {
        return serial;
    }

    public FavoriteType getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof FavoriteSyncItem) {
            FavoriteSyncItem favoriteSyncItem = (FavoriteSyncItem) object;

            return serial.equals(favoriteSyncItem.getObjectId()) &&
                    type.equals(favoriteSyncItem.getType()) &&
                    subtype.equals(favoriteSyncItem.getSubtype()) &&
                    timestamp.equals(favoriteSyncItem.getTimestamp()) &&
                    value == favoriteSyncItem.getValue();

        }

        // The class extends Object directly, so any other argument, including null, is compared by
        // identity and yields false.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Combines all five fields with the usual multiplier of 31, treating a null field as 0.
        // This keeps equal items hashing alike.
        int result = serial != null ? serial.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + value;
        return result;
    }
}
