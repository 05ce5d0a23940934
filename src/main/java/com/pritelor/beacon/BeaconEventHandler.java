/*
 * Callback through which a beacon Trigger is delivered for handling.
 */
package com.pritelor.beacon;

import com.pritelor.trigger.Trigger;

public interface BeaconEventHandler {
  void onBeaconEvent(Trigger trigger);
}
