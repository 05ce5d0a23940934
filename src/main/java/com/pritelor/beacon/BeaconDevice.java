package com.pritelor.beacon;

import java.util.Set;

/**
 * Interface representing a device and its corresponding actions.
 */
public interface BeaconDevice {

  /**
   * The identifier of the device.
   * @return the identifier.
   */
  String getSerial();

  /**
   * The actions defined for the corresponding device.
   * @return the actions.
   */
  Set<BeaconAction> getActions();

  /**
   * The unique key of the beacon device.
   * @return the unique key.
   */
  String getKey();
}
