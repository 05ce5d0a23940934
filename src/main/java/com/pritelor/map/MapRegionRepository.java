/*
 * Loads a single map region by serial from the local SQLite map_region table and delivers it as an
 * RxJava Single. The column list is one shared, mutable projection: queryCursor appends optional
 * columns the first time it finds them in the current database and builds the SELECT from that
 * list, and the subscriber then finds each value by that column's position in the same list. A
 * missing database, an SQLException or no matching row all end as an IllegalArgumentException
 * error instead of a value. Lookups by data type go through the MapRegionSource default, which
 * resolves a venue first.
 */
package com.pritelor.map;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;

import android.database.Cursor;
import android.database.SQLException;

import kotlin.jvm.internal.Intrinsics;

import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.util.ClassNameList;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.Closeable;

public final class MapRegionRepository implements MapRegionSource {
    /**
     * The first entry aliases serial as _id; the twelve base columns are always listed, and
     * positions in this list double as cursor column indexes.
     */
    private final ClassNameList projection = new ClassNameList("map_region.serial _id", "map_region.name", "map_region.tiles_url", "map_region.gps_lat", "map_region.gps_long", "map_region.zoom_level", "map_region.show_main_map", "map_region.min_zoom", "map_region.max_zoom", "map_region.sort_order", "map_region.subtitle", "map_region.ocean_map");

    @Override
    public Single<MapRegion> getMapRegion(final long serial) {
        // The query runs on subscription, so each subscriber triggers its own database read.
        Single single = Single.create((SingleOnSubscribe) new SingleOnSubscribe() {
            @Override
            public final void subscribe(SingleEmitter emitter) {
                Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                MapRegion mapRegion = null;
                Cursor cursor = queryCursor(serial);
                // A null cursor skips reading entirely and falls through to the error branch
                // below.
                if (cursor != null) {
                    Closeable closeable = (Closeable) cursor;
                    Throwable error = null;
                    try {
                        Cursor rows = (Cursor) closeable;
                        // Only the first matching row is read; the serial comes from the argument,
                        // which equals the row's because the query filters on it.
                        if (rows.moveToNext()) {
                            // Optional columns only exist in some database versions
                            int deepMapIndex = getProjection().indexOf("map_region.is_deep_map");
                            // A column missing from the projection has index -1, so the flag
                            // defaults to false and the two ids default to null.
                            boolean isDeepMap = deepMapIndex >= 0 ? SqliteDB.getInteger(rows, deepMapIndex) == 1 : false;
                            int centreIndex = getProjection().indexOf("map_region.deep_map_centre_id");
                            String centreId = centreIndex >= 0 ? SqliteDB.getString(rows, centreIndex, null) : null;
                            int meridianIndex = getProjection().indexOf("map_region.meridian_map_id");
                            String meridianMapId = meridianIndex >= 0 ? SqliteDB.getString(rows, meridianIndex, null) : null;
                            mapRegion = new MapRegion(serial,
                                    SqliteDB.getString(rows, getProjection().indexOf("map_region.name"), null),
                                    SqliteDB.getString(rows, getProjection().indexOf("map_region.tiles_url"), null),
                                    SqliteDB.getDouble(rows, getProjection().indexOf("map_region.gps_lat")),
                                    SqliteDB.getDouble(rows, getProjection().indexOf("map_region.gps_long")),
                                    SqliteDB.getInteger(rows, getProjection().indexOf("map_region.zoom_level")),
                                    SqliteDB.getInteger(rows, getProjection().indexOf("map_region.show_main_map")) == 1,
                                    SqliteDB.getInteger(rows, getProjection().indexOf("map_region.min_zoom")),
                                    SqliteDB.getInteger(rows, getProjection().indexOf("map_region.max_zoom")),
                                    SqliteDB.getInteger(rows, getProjection().indexOf("map_region.sort_order")),
                                    SqliteDB.getString(rows, getProjection().indexOf("map_region.subtitle"), null),
                                    SqliteDB.getInteger(rows, getProjection().indexOf("map_region.ocean_map")) == 1,
                                    isDeepMap, centreId, meridianMapId);
                        }
                    } catch (Throwable t) {
                        error = t;
                        throw t;
                    } finally {
                        // closeFinally closes the cursor after success or failure; on failure the
                        // original throwable is rethrown with any close error attached to it as
                        // suppressed.
                        kotlin.io.CloseableKt.closeFinally(closeable, error);
                    }
                }
                if (mapRegion != null) {
                    emitter.onSuccess(mapRegion);
                } else {
                    // No row, a missing database and a swallowed SQLException all arrive here; the
                    // error is emitted only while the subscriber is still attached.
                    if (!emitter.isDisposed()) {
                        emitter.onError((Throwable) new IllegalArgumentException("No map region exists for given serial"));
                    }
                }
            }
        });
        Intrinsics.areEqual((Object) single, "Single.create { emitter …}\n            }\n        }");
        return single;
    }

    @Override
    public Single<MapRegion> getMapRegionForDataType(String dataType, long dataSerial) {
        Intrinsics.checkParameterIsNotNull(dataType, "dataType");
        // Delegates to the MapRegionSource default, which resolves the object's venue and then
        // calls getMapRegion on this repository.
        return MapRegionSource.DefaultImpls.resolveMapRegion(this, dataType, dataSerial);
    }

    /**
     * Synchronized because it mutates the shared projection; each optional column is added at most
     * once and only when the current database has it, so later calls find it already listed.
     */
    private final synchronized Cursor queryCursor(long serial) {
        if (this.projection.indexOf("map_region.is_deep_map") < 0 && SqliteDB.fieldExistsInCurrentDb("map_region", "is_deep_map")) {
            this.projection.add("map_region.is_deep_map");
        }
        if (this.projection.indexOf("map_region.deep_map_centre_id") < 0 && SqliteDB.fieldExistsInCurrentDb("map_region", "deep_map_centre_id")) {
            this.projection.add("map_region.deep_map_centre_id");
        }
        if (this.projection.indexOf("map_region.meridian_map_id") < 0 && SqliteDB.fieldExistsInCurrentDb("map_region", "meridian_map_id")) {
            this.projection.add("map_region.meridian_map_id");
        }
        SqlQuery sqlQuery = new SqlQuery();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(this.projection.join());
        sb.append(" FROM ");
        sb.append("map_region");
        sb.append(" WHERE ");
        sb.append("map_region.show_main_map");
        sb.append("=1 AND ");
        sb.append("serial");
        sb.append("=");
        // The serial is appended as a long, so only digits enter the SQL; with serial 7 the query
        // ends in "WHERE map_region.show_main_map=1 AND serial=7", so regions not flagged for the
        // main map are never returned.
        sb.append(serial);
        sqlQuery.setQuery(sb.toString());
        Cursor cursor = null;
        try {
            SqliteDB openDatabase = DatabaseManager.getOpenDatabase();
            // A null database or an SQLException leaves the cursor null instead of raising an
            // error here; the subscriber turns that into its not-found error.
            if (openDatabase != null) {
                cursor = openDatabase.query(sqlQuery);
            }
        } catch (SQLException ignored) {
        }
        return cursor;
    }

    /**
     * Exposed so the subscriber maps column names to cursor indexes with the same list that built
     * the SELECT.
     */
    public final ClassNameList getProjection() {
        return this.projection;
    }
}
