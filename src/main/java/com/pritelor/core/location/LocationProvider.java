package com.pritelor.core.location;

import a.a.r;

import android.app.Activity;
import android.location.Location;

public interface LocationProvider {

  /**
   * Returns a stream for the device location; the permission string is passed on when a runtime
   * prompt is needed.
   */
  r<Location> requestLocation(Activity activity, String permission);
}
