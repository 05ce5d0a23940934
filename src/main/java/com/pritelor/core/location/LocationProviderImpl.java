package com.pritelor.core.location;

import a.a.c_2;
import a.a.e.i;
import a.a.e_2;
import a.a.r;
import a.a.s;
import a.a.t;
import a.a.v;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.selbero.azimov.permission.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Gets one device location after the permission and location settings steps. The activity is held
 * weakly so a pending request does not keep it alive.
 */
public class LocationProviderImpl implements LocationProvider {

  private final Context context;
  private final PermissionRequest permissionChecker;
  private final FusedLocationProviderClient locationClient;
  /**
   * Starts empty, so getContext and showResolution fall back safely before the first request.
   */
  private WeakReference<Activity> activityRef = new WeakReference<>(null);

  public LocationProviderImpl(Context context) {
    this.context = context;
    permissionChecker = new PermissionRequest(Manifest.permission.ACCESS_COARSE_LOCATION);
    locationClient = LocationServices.b(context);
  }

  /**
   * Order is: location settings check, then a fresh permission read, then a filter that drops a
   * false value, then one time-limited location update. When the permission is false, nothing
   * further is emitted.
   */
  private r<Location> createLocationObservable() {
    return requestPermission()
        .a(r.a((t<Boolean>) Obs -> emitPermissionResult(Obs)))
        .a((i<Boolean>) granted -> isPermissionGranted(granted))
        .c(granted -> requestFallbackLocation(granted));
  }

  private v<Location> requestFallbackLocation(Boolean granted) throws Exception {
    return fallbackSingleUpdate();
  }

  private void checkLocationSettings(c_2 Obs) throws Exception {

    LocationSettingsRequest locationRequest = new LocationSettingsRequest.Builder()
        .a(buildLocationRequest())
        .a();

    LocationServices.a(getContext())
        .a(locationRequest)
        .a((com.google.android.gms.h.c_2<LocationSettingsResponse>) task ->
            onSettingsResult(Obs, task));

  }

  /**
   * Any settings failure still completes the step, so the chain goes on to request a location.
   * Only code 6 tries to show the resolution.
   */
  private void onSettingsResult(c_2 Obs, com.google.android.gms.h.g<LocationSettingsResponse> e) {
    try {
      e.a(ApiException.class);
    } catch (ApiException x) {
      // 6: resolution required
      if (x.a() == 6) {
        showResolution(x);
      }
    }

    Obs.a();
  }

  /**
   * Location callbacks need a looper, so a thread without one gets a looper prepared here.
   */
  private void subscribeLocationUpdates(s<Location> Obs) throws Exception {
    Looper looper = Looper.myLooper();
    if (looper == null) {
      Looper.prepare();
      looper = Looper.myLooper();
    }

    LocationCallback callback = new LocationCallback() {
      @Override
      public void a(LocationAvailability locationAvailability) {
        // Completes early once location is reported unavailable, rather than waiting for the
        // timeout.
        if (!Obs.isDisposed() && !locationAvailability.a()) {
          Obs.a();
        }
      }

      @Override
      public void a(LocationResult locationResult) {
        // At most one location is delivered, and then the stream completes, even when the result
        // holds no location.
        if (!Obs.isDisposed()) {
          Location lastLocation = locationResult.a();
          if (lastLocation != null) {
            Obs.a(lastLocation);
          }

          Obs.a();
        }
      }
    };

    locationClient.a(buildLocationRequest(), callback, looper)
        .a((com.google.android.gms.h.d_2) Obs::a);

  }

  /**
   * Without a live resolvable activity the resolution is skipped. A failure to launch it is
   * ignored.
   */
  private void showResolution(ApiException x) {
    try {
      Activity activity = activityRef.get();
      if (activity != null && x instanceof ResolvableApiException) {
        ((ResolvableApiException) x).a(activity, 34);
      }
    } catch (IntentSender.SendIntentException sendEx) {
      // ignored
    }
  }

  private LocationRequest buildLocationRequest() {
    return new LocationRequest().a(104)
        .b(FiveSeconds);
  }

  private void emitPermissionResult(s<Boolean> emitter) throws Exception {
    emitter.a(Boolean.valueOf(permissionChecker.isGranted()));
    emitter.a();
  }

  private static boolean isPermissionGranted(Boolean granted) throws Exception {
    return granted;
  }

  private a.a.b_2 requestPermission() {
    return a.a.b_2.a((e_2) Obs -> checkLocationSettings(Obs));
  }

  /**
   * Used after a runtime permission prompt; a refusal ends the stream with IllegalStateException.
   */
  private v<Location> checkPermission(Boolean granted) throws Exception {
    if (granted) {
      return createLocationObservable();
    } else {
      throw new IllegalStateException("Location permission denied");
    }
  }

  /**
   * The update is bounded by five seconds.
   */
  private r<Location> fallbackSingleUpdate() {
    return r.a((t<Location>) Obs -> subscribeLocationUpdates(Obs))
        .b(5L, TimeUnit.SECONDS);
  }

  /**
   * Prefers the live activity; otherwise uses the constructor context.
   */
  private Context getContext() {
    Activity activity = activityRef.get();
    return activity != null ? activity : context;
  }

  @Override
  public r<Location> requestLocation(Activity activity, String permission) {
    // Replaced on every call, so only the latest activity can show resolution dialogs.
    activityRef = new WeakReference<>(activity);
    if (permissionChecker.isGranted()) {
      return createLocationObservable();
    } else {
      return permissionChecker.request(activity, permission)
          .c(this::checkPermission);
    }
  }

  private static final long FiveSeconds = 5000L;
}
