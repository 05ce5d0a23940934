/*
 * Immutable result of ProxySyncProtocol.parseResponse: the top-level request id, message and error
 * code, plus the returned favorites grouped by type. ProxyFavoriteSyncApi checks getErrorCode and
 * applies the items through processResponse only when it is 0.
 */
package com.pritelor.proxy.sync;

import com.selbero.azimov.services.FavoriteSyncApi.FavoriteType;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProxySyncResponse {
    private final String requestId;
    /**
     * Keys exist only for types with at least one parsed item. The caller's map is stored as
     * given.
     */
    private final Map<FavoriteType, List<Item>> favorites;
    private final String msg;
    private final int errorCode;

    public ProxySyncResponse(String requestId, Map<FavoriteType, List<Item>>
            favorites, String msg, int errorCode) {
        this.requestId = requestId;
        this.favorites = favorites;
        this.msg = msg;
        this.errorCode = errorCode;
    }

    public Map<FavoriteType, List<Item>> getFavorites() {
        return favorites;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static class Item {
        private final String objectId;
        private final FavoriteType type;
        private final Date timestamp;
        private final int value;
        /**
         * Per-item code. 0 makes processResponse write the favorite as set, and any other value
         * clears it.
         */
        private final int errorCode;

        public Item(String objectId, FavoriteType type, Date timestamp, int value, int errorCode) {
            this.objectId = objectId;
            this.type = type;
            // A null timestamp is replaced with the construction time, so getTimestamp never
            // returns null.
            this.timestamp = timestamp != null ? timestamp : new Date();
            this.value = value;
            this.errorCode = errorCode;
        }

        public String getObjectId() {
            return objectId;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public int getValue() {
            return value;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
