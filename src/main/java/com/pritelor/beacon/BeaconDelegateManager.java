package com.pritelor.beacon;

/**
 * Interface which holds methods for managing the activation and deactivation of beacons.
 */
public interface BeaconDelegateManager {
  /**
   * The listener reports whether the change succeeded.
   */
  void setEnabled(boolean enabled, BeaconDelegateManager.BeaconEnabledListener listener);

  boolean isEnabled();

  void start();

  void stop();

  boolean isScanning();

  boolean isAvailable();

  public interface BeaconEnabledListener {
    void enabled(boolean success);
  }
}
