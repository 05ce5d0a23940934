/*
 * Singleton no-argument function that BeaconComponent's lazy calls to build the
 * BeaconTriggerManager. The manager is backed by the shared GlobalSettings instance for persisting
 * trigger times.
 */
package com.pritelor.beacon;

import com.selbero.azimov.data.GlobalSettings;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BeaconTriggerManagerFactory extends Lambda implements Function0 {
  public static final BeaconTriggerManagerFactory INSTANCE = new BeaconTriggerManagerFactory();

  @Override
  public Object invoke() {
    return this.createBeaconTriggerManager();
  }

  public final BeaconTriggerManager createBeaconTriggerManager() {
    GlobalSettings triggerStore = GlobalSettings.getInstance();
    return new BeaconTriggerManager(triggerStore);
  }

  BeaconTriggerManagerFactory() {
    super(0);
  }
}
