package com.pritelor.beacon;

import a.a.h_2;

import com.pritelor.trigger.Trigger;

public interface BeaconService {
  boolean isRunning();

  boolean isSupported();

  boolean hasPermission();

  void start();

  /**
   * Stream of beacon triggers.
   */
  h_2<Trigger> getEventStream();
}
