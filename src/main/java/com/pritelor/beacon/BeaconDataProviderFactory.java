/*
 * Singleton no-argument function that BeaconComponent gives to its lazy to create the
 * BeaconDataProvider. Each invoke returns a new provider, so the lazy is what keeps it single.
 */
package com.pritelor.beacon;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BeaconDataProviderFactory extends Lambda implements Function0 {
  public static final BeaconDataProviderFactory INSTANCE = new BeaconDataProviderFactory();

  @Override
  public Object invoke() {
    return this.createBeaconDataProvider();
  }

  public final BeaconDataProvider createBeaconDataProvider() {
    return new BeaconDataProvider();
  }

  BeaconDataProviderFactory() {
    super(0);
  }
}
