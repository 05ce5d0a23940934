/*
 * Produces at most one device location per subscription through the fused location client.
 * requestLocation first ensures permission, asking through the activity if needed, then runs a
 * chain: a location-settings check that may launch a resolution dialog and then completes, a fresh
 * read of the permission state, a filter that ends the stream empty when it is not granted, and a
 * single update request. That request ends after its first result, when location becomes
 * unavailable, or with a timeout error after five seconds.
 */
package com.pritelor.core.location;

import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Predicate;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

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

public class LocationProviderImpl implements LocationProvider {

  private final Context context;
  private final PermissionRequest permissionChecker;
  private final FusedLocationProviderClient locationClient;
  /**
   * Held weakly so the provider does not keep a finished activity alive; empty until
   * requestLocation runs, and getContext then falls back to the constructor context.
   */
  private WeakReference<Activity> activityRef = new WeakReference<>(null);

  public LocationProviderImpl(Context context) {
    this.context = context;
    // isGranted always tests coarse location; the permission string given to requestLocation is
    // used only when prompting.
    permissionChecker = new PermissionRequest(Manifest.permission.ACCESS_COARSE_LOCATION);
    locationClient = LocationServices.getFusedLocationProviderClient(context);
  }

  private Observable<Location> createLocationObservable() {
    // The settings Completable must complete before the Boolean source is subscribed, so
    // permission is re-read after any settings dialog; a false value is filtered out and the
    // stream completes with no location.
    return requestPermission()
        .andThen(Observable.create((ObservableOnSubscribe<Boolean>) Obs -> emitPermissionResult(Obs)))
        .filter((Predicate<Boolean>) granted -> isPermissionGranted(granted))
        .flatMap(granted -> requestFallbackLocation(granted));
  }

  /**
   * granted is not read; reaching this point means the filter already passed.
   */
  private ObservableSource<Location> requestFallbackLocation(Boolean granted) throws Exception {
    return fallbackSingleUpdate();
  }

  private void checkLocationSettings(CompletableEmitter Obs) throws Exception {

    LocationSettingsRequest locationRequest = new LocationSettingsRequest.Builder()
        .addLocationRequest(buildLocationRequest())
        .build();

    // Uses the live activity as context when there is one, else the constructor context.
    LocationServices.getSettingsClient(getContext())
        .checkLocationSettings(locationRequest)
        .addOnCompleteListener((com.google.android.gms.tasks.OnCompleteListener<LocationSettingsResponse>) task ->
            onSettingsResult(Obs, task));

  }

  /**
   * The emitter completes whether the check succeeded or failed, so a settings failure never stops
   * the chain; only status code 6 leads to a resolution attempt, and other ApiExceptions are
   * dropped.
   */
  private void onSettingsResult(CompletableEmitter Obs, com.google.android.gms.tasks.Task<LocationSettingsResponse> e) {
    try {
      e.getResult(ApiException.class);
    } catch (ApiException x) {
      // 6: resolution required
      if (x.getStatusCode() == 6) {
        showResolution(x);
      }
    }

    Obs.onComplete();
  }

  private void subscribeLocationUpdates(ObservableEmitter<Location> Obs) throws Exception {
    // requestLocationUpdates needs a Looper to deliver callbacks, so one is prepared on a thread
    // that has none.
    Looper looper = Looper.myLooper();
    if (looper == null) {
      Looper.prepare();
      looper = Looper.myLooper();
    }

    LocationCallback callback = new LocationCallback() {
      @Override
      public void onLocationAvailability(LocationAvailability locationAvailability) {
        // When location becomes unavailable the stream completes with no value.
        if (!Obs.isDisposed() && !locationAvailability.isLocationAvailable()) {
          Obs.onComplete();
        }
      }

      @Override
      public void onLocationResult(LocationResult locationResult) {
        if (!Obs.isDisposed()) {
          Location lastLocation = locationResult.getLastLocation();
          if (lastLocation != null) {
            Obs.onNext(lastLocation);
          }

          // Completing after the first result makes this a single-shot request, even if the result
          // held no location.
          Obs.onComplete();
        }
      }
    };

    // RxJava disposes the emitter on completion, error, timeout or unsubscribe, so updates are
    // removed in every case.
    Obs.setCancellable(() -> locationClient.removeLocationUpdates(callback));

    // A failed registration task becomes onError on the stream.
    locationClient.requestLocationUpdates(buildLocationRequest(), callback, looper)
        .addOnFailureListener((com.google.android.gms.tasks.OnFailureListener) Obs::onError);

  }

  private void showResolution(ApiException x) {
    try {
      Activity activity = activityRef.get();
      // A dialog is shown only for a ResolvableApiException while the activity is still alive; its
      // result returns to that activity with request code 34.
      if (activity != null && x instanceof ResolvableApiException) {
        ((ResolvableApiException) x).startResolutionForResult(activity, 34);
      }
    } catch (IntentSender.SendIntentException sendEx) {
      // ignored
    }
  }

  private LocationRequest buildLocationRequest() {
    // The same request is used by both the settings check and the update, so the settings check
    // tests exactly what will be asked; the interval is FiveSeconds.
    return new LocationRequest().setPriority(104)
        .setInterval(FiveSeconds);
  }

  private void emitPermissionResult(ObservableEmitter<Boolean> emitter) throws Exception {
    // Reads the permission state at subscription time, not when the chain was built.
    emitter.onNext(Boolean.valueOf(permissionChecker.isGranted()));
    emitter.onComplete();
  }

  private static boolean isPermissionGranted(Boolean granted) throws Exception {
    return granted;
  }

  private io.reactivex.Completable requestPermission() {
    return io.reactivex.Completable.create((CompletableOnSubscribe) Obs -> checkLocationSettings(Obs));
  }

  /**
   * Used only after a prompt: a denial becomes an IllegalStateException error, a grant starts the
   * normal chain.
   */
  private ObservableSource<Location> checkPermission(Boolean granted) throws Exception {
    if (granted) {
      return createLocationObservable();
    } else {
      throw new IllegalStateException("Location permission denied");
    }
  }

  private Observable<Location> fallbackSingleUpdate() {
    // If no callback ends the stream within five seconds, timeout emits a TimeoutException and the
    // cancellable removes the updates.
    return Observable.create((ObservableOnSubscribe<Location>) Obs -> subscribeLocationUpdates(Obs))
        .timeout(5L, TimeUnit.SECONDS);
  }

  private Context getContext() {
    Activity activity = activityRef.get();
    return activity != null ? activity : context;
  }

  @Override
  public Observable<Location> requestLocation(Activity activity, String permission) {
    // Each call replaces the stored activity, so overlapping requests share the most recent one.
    activityRef = new WeakReference<>(activity);
    if (permissionChecker.isGranted()) {
      return createLocationObservable();
    } else {
      return permissionChecker.request(activity, permission)
          .flatMap(this::checkPermission);
    }
  }

  private static final long FiveSeconds = 5000L;
}
