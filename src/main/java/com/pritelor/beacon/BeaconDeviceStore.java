/*
 * Caches beacon devices read from the beacon_device table, keyed by each device's own key. load
 * turns every row into a SimpleBeaconRule, then swaps the results into the map under its lock.
 * Lookups read the map directly, either by key in one step or by serial through a full scan.
 */
package com.pritelor.beacon;

import android.database.Cursor;

import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconDeviceStore {
  private static final String logTag = "f";

  private final Map<String, BeaconDevice> beaconDevices = new ConcurrentHashMap<>();
  private final BeaconDataProvider dataProvider;

  protected BeaconDeviceStore(BeaconDataProvider dataProvider) {
    this.dataProvider = dataProvider;
  }

  /**
   * Returns whatever rows were read before an SQLiteException, possibly none. The column order
   * fixes the indexes 0 to 4, and the fifth column is passed on as the parent serial.
   */
  private List<BeaconDevice> queryDevices(SQLiteDatabase database, String[] columns, String tableName) {
    Cursor cursor = null;
    List<BeaconDevice> beaconDevices = new ArrayList<>();
    try {
      cursor = database.query(tableName, columns, null, null, null, null, null);
      while (cursor.moveToNext()) {
        final String serial = cursor.getString(0);
        final String major = cursor.getString(1);
        final String minor = cursor.getString(2);
        final String label = cursor.getString(3);
        final String parentSerial = cursor.getString(4);
        beaconDevices.add(new SimpleBeaconRule(dataProvider, serial, major, minor, label, parentSerial));
      }
    } catch (SQLiteException e) {
      Logger.error(logTag, "getBeaconDevicesFromCursor", e);
    } finally {
      CursorUtils.closeQuietly(cursor);
    }

    return beaconDevices;
  }

  private String[] getColumns() {
    return new String[] {
      "serial",
      "major",
      "minor",
      "label",
      SqliteDB.columnAlias("beacon_device", "original_serial", "-1", "original_serial")
    };
  }

  /**
   * Finds the corresponding beacon device given the serial of the device.
   *
   * @param serial
   *   the serial of the device.
   * @return the corresponding beacon device given the serial of the device,
   * otherwise <code>null</code>.
   */
  public BeaconDevice getDeviceBySerial(String serial) {
    // A blank or null serial returns null at once. Otherwise the scan returns the first device
    // whose serial matches, in the map's iteration order, so its cost grows with the number of
    // devices.
    if (Util.isNotBlank(serial)) {
      for (Map.Entry<String, BeaconDevice> entry : beaconDevices.entrySet()) {
        BeaconDevice beaconDevice = entry.getValue();
        if (serial.equals(beaconDevice.getSerial())) {
          return beaconDevice;
        }
      }
    }
    return null;
  }

  public void load(SQLiteDatabase database) {
    if (database == null) {
      Logger.error(this, "Database is null");
      return;
    }

    // The query runs before the lock is taken, so the database read stays outside the synchronized
    // block and only the clear and refill happen inside it.
    final List<BeaconDevice> beaconDevices = queryDevices(database, getColumns(), "beacon_device");
    synchronized (this.beaconDevices) {
      this.beaconDevices.clear();
      for (BeaconDevice beaconDevice : beaconDevices) {
        // Devices with the same key overwrite each other, and the last row wins.
        this.beaconDevices.put(beaconDevice.getKey(), beaconDevice);
      }
    }
  }

  public BeaconDevice getDeviceByKey(String key) {
    return beaconDevices.get(key);
  }
}
