/*
 * Immutable value object for one map region row: fifteen fields set once in the constructor,
 * value-based equals and hashCode over every field, and a toString that lists them all. Only
 * serial, name and subtitle have getters; the other fields are reachable only through equality,
 * hashing and the string form. The boxed fields may hold null, which equals, hashCode and toString
 * all tolerate.
 */
package com.pritelor.map;

import kotlin.jvm.internal.Intrinsics;

public final class MapRegion {
    private final Double gpsLat;
    private final Double gpsLong;
    private final String centreId;
    private final boolean isDeepMap;
    private final String meridianMapId;
    private final Integer maxZoom;
    private final Integer minZoom;
    private final String name;
    private final boolean oceanMap;
    private final long serial;
    private final boolean showMainMap;
    private final Integer sortOrder;
    private final String subtitle;
    private final String tilesUrl;
    private final Integer zoomLevel;

    /**
     * Parameters follow the order in which MapRegionRepository passes its columns; nothing is
     * validated, so nulls are stored as given.
     */
    public MapRegion(long serial, String name, String tilesUrl, Double gpsLat, Double gpsLong, Integer zoomLevel, boolean showMainMap, Integer minZoom, Integer maxZoom, Integer sortOrder, String subtitle, boolean oceanMap, boolean isDeepMap, String centreId, String meridianMapId) {
        this.serial = serial;
        this.name = name;
        this.tilesUrl = tilesUrl;
        this.gpsLat = gpsLat;
        this.gpsLong = gpsLong;
        this.zoomLevel = zoomLevel;
        this.showMainMap = showMainMap;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.sortOrder = sortOrder;
        this.subtitle = subtitle;
        this.oceanMap = oceanMap;
        this.isDeepMap = isDeepMap;
        this.centreId = centreId;
        this.meridianMapId = meridianMapId;
    }

    public final long getSerial() {
        return this.serial;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity gives true at once; a non-MapRegion, including null, gives false; otherwise
        // every field must match, with Intrinsics.areEqual treating two nulls as equal and,
        // through Double.equals, two NaN coordinates as equal too.
        if (this != obj) {
            if (obj instanceof MapRegion) {
                MapRegion mapRegion = (MapRegion) obj;
                if (this.serial == mapRegion.serial && Intrinsics.areEqual((Object) this.name, (Object) mapRegion.name) && Intrinsics.areEqual((Object) this.tilesUrl, (Object) mapRegion.tilesUrl) && Intrinsics.areEqual((Object) this.gpsLat, (Object) mapRegion.gpsLat) && Intrinsics.areEqual((Object) this.gpsLong, (Object) mapRegion.gpsLong) && Intrinsics.areEqual((Object) this.zoomLevel, (Object) mapRegion.zoomLevel) && this.showMainMap == mapRegion.showMainMap && Intrinsics.areEqual((Object) this.minZoom, (Object) mapRegion.minZoom) && Intrinsics.areEqual((Object) this.maxZoom, (Object) mapRegion.maxZoom) && Intrinsics.areEqual((Object) this.sortOrder, (Object) mapRegion.sortOrder) && Intrinsics.areEqual((Object) this.subtitle, (Object) mapRegion.subtitle) && this.oceanMap == mapRegion.oceanMap && this.isDeepMap == mapRegion.isDeepMap && Intrinsics.areEqual((Object) this.centreId, (Object) mapRegion.centreId) && Intrinsics.areEqual((Object) this.meridianMapId, (Object) mapRegion.meridianMapId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long serial = this.serial;
        // Folds the 64-bit serial into 32 bits by XORing its high and low halves, as Long.hashCode
        // does; for serial 0x100000003 the halves 1 and 3 give 2.
        int result = (int) (serial ^ (serial >>> 32));
        // Each further field multiplies the running value by 31 and adds its own hash, with null
        // counting as 0, so field order matters and int overflow simply wraps.
        result = result * 31 + (this.name != null ? this.name.hashCode() : 0);
        result = result * 31 + (this.tilesUrl != null ? this.tilesUrl.hashCode() : 0);
        result = result * 31 + (this.gpsLat != null ? this.gpsLat.hashCode() : 0);
        result = result * 31 + (this.gpsLong != null ? this.gpsLong.hashCode() : 0);
        result = result * 31 + (this.zoomLevel != null ? this.zoomLevel.hashCode() : 0);
        // Booleans contribute 1 or 0 here rather than the 1231 or 1237 of Boolean.hashCode.
        result = result * 31 + (this.showMainMap ? 1 : 0);
        result = result * 31 + (this.minZoom != null ? this.minZoom.hashCode() : 0);
        result = result * 31 + (this.maxZoom != null ? this.maxZoom.hashCode() : 0);
        result = result * 31 + (this.sortOrder != null ? this.sortOrder.hashCode() : 0);
        result = result * 31 + (this.subtitle != null ? this.subtitle.hashCode() : 0);
        result = result * 31 + (this.oceanMap ? 1 : 0);
        result = result * 31 + (this.isDeepMap ? 1 : 0);
        result = result * 31 + (this.centreId != null ? this.centreId.hashCode() : 0);
        result = result * 31 + (this.meridianMapId != null ? this.meridianMapId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists all fifteen fields in constructor order, with null values printed as "null".
        return "MapRegion(serial=" + this.serial + ", name=" + this.name + ", tilesUrl=" + this.tilesUrl + ", gpsLat=" + this.gpsLat + ", gpsLong=" + this.gpsLong + ", zoomLevel=" + this.zoomLevel + ", showMainMap=" + this.showMainMap + ", minZoom=" + this.minZoom + ", maxZoom=" + this.maxZoom + ", sortOrder=" + this.sortOrder + ", subtitle=" + this.subtitle + ", oceanMap=" + this.oceanMap + ", isDeepMap=" + this.isDeepMap + ", centreId=" + this.centreId + ", meridianMapId=" + this.meridianMapId + ")";
    }
}
