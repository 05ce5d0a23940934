/*
 * Contract for a beacon scanner that can be started and stopped and emits detected Triggers as a
 * Flowable stream.
 */
package com.pritelor.beacon;

import io.reactivex.Flowable;

import com.pritelor.trigger.Trigger;

public interface BeaconService {
  boolean isRunning();

  boolean isSupported();

  boolean hasPermission();

  void start();

  void stop();

  Flowable<Trigger> getEventStream();
}
