/*
 * Contract for getting a device location as an Observable, given the activity that hosts any
 * permission prompt and the permission to request.
 */
package com.pritelor.core.location;

import io.reactivex.Observable;

import android.app.Activity;
import android.location.Location;

public interface LocationProvider {

  Observable<Location> requestLocation(Activity activity, String permission);
}
