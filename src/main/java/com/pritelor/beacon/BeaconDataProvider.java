/*
 * Owns the three beacon caches and refills them from the open database each time its release
 * callback runs. Each store is created on first use by its getter, and the device and link stores
 * receive this provider.
 */
package com.pritelor.beacon;

import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

public class BeaconDataProvider implements StorageManager.CloseListener {

  private BeaconDeviceStore beaconDeviceStore;
  private BeaconLinkCache regionStore;
  private BeaconActionStore beaconActionStore;

  public BeaconDataProvider() {
    // Registration happens in the constructor, so every instance receives release callbacks as
    // soon as it exists.
    StorageManager.registerCloseListener(this);
  }

  public BeaconDeviceStore getBeaconDeviceStore() {
    if (beaconDeviceStore == null) {
      beaconDeviceStore = new BeaconDeviceStore(this);
    }
    return beaconDeviceStore;
  }

  public BeaconLinkCache getRegionStore() {
    if (regionStore == null) {
      regionStore = new BeaconLinkCache(this);
    }
    return regionStore;
  }

  public BeaconActionStore getBeaconActionStore() {
    if (beaconActionStore == null) {
      beaconActionStore = new BeaconActionStore();
    }
    return beaconActionStore;
  }

  @Override
  public void onRelease() {
    // With no open database nothing is reloaded and the caches keep their old contents. Otherwise
    // all three stores reload from the same handle, action store first.
    SqliteDB database = DatabaseManager.getOpenDatabase();
    if (database != null) {
      final SQLiteDatabase db = database.getDatabase();
      final BeaconActionStore actionStore = getBeaconActionStore();
      final BeaconDeviceStore deviceStore = getBeaconDeviceStore();
      final BeaconLinkCache linkCache = getRegionStore();

      actionStore.loadFromDatabase(db);
      deviceStore.load(db);
      linkCache.loadFromDatabase(db);
    }
  }
}
