/*
 * Caches beacon actions in memory, keyed by serial, after reading them all from the beacon_action
 * table. loadFromDatabase rebuilds the map row by row, turning stored flags and second counts into
 * the fields BeaconAction expects. getBeaconAction then answers lookups from memory only.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconActionStore {
  private static final String logTag = "b";
  private static String tableName = "beacon_action";

  private final Map<String, BeaconAction> beaconActions = new ConcurrentHashMap<>();

  /**
   * The order here fixes the cursor indexes 0 to 16 read in loadFromDatabase, so adding or moving
   * a column means updating those reads as well.
   */
  private String[] getColumns() {
    return new String[] {
      "serial",
      "message",
      "deep_link_url",
      "trigger_time_start",
      "trigger_time_stop",
      "on_departure",
      "on_arrival",
      "linger_seconds",
      "fallback_deep_link_url",
      "fallback_message",
      "background_mode",
      "in_range",
      "track_footfall",
      SqliteDB.columnAlias(tableName, "trigger_frequency", "0", "trigger_frequency"),
      "trigger_min_rssi",
      "trigger_max_rssi",
      "description"
    };
  }

  public BeaconAction getBeaconAction(String actionSerial) {
    return beaconActions.get(actionSerial);
  }

  public void loadFromDatabase(SQLiteDatabase database) {
    if (database == null) {
      Logger.error(this, "Database is null");
      return;
    }

    // The map is emptied before the query, so after an SQLiteException it holds only the rows read
    // before the failure.
    beaconActions.clear();

    Cursor cursor = null;
    try {
      cursor = database.query(tableName, getColumns(), null, null, null, null, null);
      while (cursor.moveToNext()) {
        final BeaconAction.Builder builder = new BeaconAction.Builder();
        builder.serial = cursor.getString(0);
        builder.message = cursor.getString(1);
        builder.deeplinkUrl = cursor.getString(2);

        builder.timeStart = cursor.isNull(3) ? null : DateUtil.parseDatabaseDate(cursor.getString(3));
        builder.timeStop = cursor.isNull(4) ? null : DateUtil.parseDatabaseDate(cursor.getString(4));

        final boolean onDeparture = !cursor.isNull(5) && cursor.getInt(5) != 0;
        final boolean onArrival = !cursor.isNull(6) && cursor.getInt(6) != 0;
        final long lingerSeconds = cursor.getLong(7);
        // A positive linger wins over the flags, then departure, then arrival. Linger 30 with
        // on_arrival set gives DWELL and a 30000 ms minimum dwell; no linger and no flags gives a
        // null trigger type.
        builder.triggerType =
          lingerSeconds > 0 ? GeofenceTransition.DWELL
            : onDeparture ? GeofenceTransition.DEPARTURE
            : onArrival ? GeofenceTransition.ARRIVAL : null;

        builder.fallbackDeeplinkUrl = cursor.getString(8);
        builder.fallbackMessage = cursor.getString(9);
        builder.backgroundModeEnabled = !cursor.isNull(10) && cursor.getInt(10) != 0;
        builder.inRange = !cursor.isNull(11) && cursor.getInt(11) != 0;
        builder.trackingFootFall = !cursor.isNull(12) && cursor.getInt(12) != 0;
        // The stored frequency is in seconds, so 60 becomes 60000 ms, the unit canTrigger compares
        // against.
        builder.triggerFrequencyMillis = TimeUnit.SECONDS.toMillis(cursor.getLong(13));
        builder.minDwellTimeMillis = lingerSeconds * 1000;
        builder.minRssi = cursor.getInt(14);
        builder.maxRssi = cursor.getInt(15);
        builder.description = cursor.getString(16);
        BeaconAction action = new BeaconAction(builder);
        // Rows sharing a serial overwrite each other, and the last one read stays.
        beaconActions.put(builder.serial, action);
      }
    } catch (SQLiteException e) {
      Logger.error(logTag, "loadFromDatabase", e);
    } finally {
      CursorUtils.closeQuietly(cursor);
    }
  }
}
