package com.pritelor.core.app;

import io.reactivex.Observable;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pritelor.core.AppComponent;
import com.pritelor.core.util.DeviceUtil;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.Util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides general details about the application that is running.
 *
 */
public class AppInfoProvider implements AppComponent, StorageManager.CloseListener {
  private final Context context;
  /**
   * One mutable builder is shared by all setters, and each emission copies it into a new AppInfo.
   */
  private final AppInfoBuilder builder = new AppInfoBuilder();

  /**
   * Pushes a new AppInfo on every change; getObservable exposes this subject directly.
   */
  private final io.reactivex.subjects.BehaviorSubject<AppInfo> subject = io.reactivex.subjects.BehaviorSubject.create();
  private FutureTask<String> versionTask;

  /**
   * Constructor
   */
  public AppInfoProvider(Context context) {
    super();
    this.context = context;

    // register listener!
    StorageManager.registerCloseListener(this);
    // Bus registration is needed for onAttendeeDbReady to be called.
    BusProvider.register(this);
  }

  /**
   * Emits the current information about the application.
   */
  private void emitInfo() {
    subject.onNext(buildInfo());
  }

  /**
   * Collects the version task
   */
  private void collectVersionTask() {
    // Only a finished, uncancelled task is read, with zero wait, so building info never blocks.
    // Until then manufacturer keeps its previous value.
    if (versionTask != null && versionTask.isDone() && !versionTask.isCancelled()) {
      try {
        this.builder.manufacturer = versionTask.get(0L, TimeUnit.MILLISECONDS);
        // Cleared only on success; a failing task stays and is read again on each build.
        this.versionTask = null;
      } catch (InterruptedException | ExecutionException | TimeoutException e) {
        Logger.logDebug("AppInfoProvider", e.getMessage());
      }
    }
  }

  /**
   * Builds the app info
   */
  public AppInfo buildInfo() {
    collectVersionTask();
    return new AppInfo(builder);
  }

  /**
   * Sets the event code for the application.
   *
   * @param eventCode the event code to set
   */
  public void setEventCode(String eventCode) {
    this.builder.eventCode = eventCode;
    this.emitInfo();
  }

  /**
   * Returns an observable of the app info that emits on every change.
   */
  public Observable<AppInfo> getObservable() {
    return subject;
  }

  /**
   * Sets the cluster group, if set to null it will revert to the cluster group from the
   * resources.
   *
   * @param clusterGroup the cluster group to set
   */
  public void setClusterGroup(String clusterGroup) {
    // null falls back to the resource default, and that default is also stored.
    if (clusterGroup == null) {
      clusterGroup = this.context.getString(R.string.cluster_group);
    }

    this.builder.clusterGroup = clusterGroup;

    // store in global settings
    GlobalSettings.getInstance().putString(
        "app_info_cluster_group",
        clusterGroup);

    // emit the updated information!
    this.emitInfo();
  }

  /**
   * Sets the attendee group code
   *
   * @param attendeeGroupCode the attendee group code
   */
  public void setAttendeeGroupCode(String attendeeGroupCode) {
    // Stored as given, including null; AppInfo turns null or empty into "".
    this.builder.attendeeGroupCode = attendeeGroupCode;

    // store in the user pref settings
    UserPrefs.getDefault().putString(
        "app_info_attendee_group_code",
        attendeeGroupCode);

    // emit the updated information!
    this.emitInfo();
  }

  /**
   * Updates the schedule database version and emits the updated information
   */
  @Override
  public void onRelease() {
    // The schedule database version is re-read whenever storage releases.
    this.builder.scheduleDbVersion = DatabaseManager.getDatabaseVersion();
    this.emitInfo();
  }

  @Override
  public void start() {
    // cache this to a variable!
    UserPrefs preferences = UserPrefs.getDefault();

    // device info
    String deviceId = DeviceUtil.getAndroidId(this.context);
    this.builder.deviceId = deviceId == null ? "" : deviceId;
    this.builder.brand = Build.BRAND;
    this.builder.device = Build.DEVICE;
    this.builder.model = Build.MODEL;
    this.builder.osVersion = Build.VERSION.RELEASE;
    // app info
    this.builder.packageId = context.getPackageName();
    this.builder.productVersion = this.context.getString(R.string.product_version);
    this.builder.environment = Util.getVersionName();
    this.builder.appVersion = Util.getVersionCode();
    this.builder.appCode = StorageManager.getCompanyId(context);
    this.builder.eventCode = StorageManager.getDbName();
    this.builder.eventUri = Uri.parse(ApiEndpoint.getBaseUrl());
    this.builder.scheduleDbVersion = DatabaseManager.getDatabaseVersion();
    this.builder.attendeeDbVersion = AttendeeApi.getInstance().getServerVersion(this.context);
    // A stored value takes precedence over the resource default; it is kept in global settings.
    this.builder.clusterGroup = GlobalSettings.getInstance().getString(
        "app_info_cluster_group",
        this.context.getString(R.string.cluster_group));
    this.builder.attendeeGroupCode = preferences.getString("app_info_attendee_group_code", "");

    // fetch the manufacturer data
    versionTask = new FutureTask<>(Util::getAdvertisingId);
    ThreadPools.getSecondary().execute(versionTask);

    // fire event
    emitInfo();
  }

  /**
   * Called when the attendee database is ready
   *
   * @param event ready event
   */
  @com.squareup.otto.Subscribe
  public void onAttendeeDbReady(AttendeeApi.SyncCompletedEvent event) {
    this.builder.attendeeDbVersion =
        AttendeeApi.getInstance().getServerVersion(this.context);

    this.emitInfo();
  }

  /**
   * The builder used for the component
   */
  static class AppInfoBuilder {
    // device info fields
    String deviceId;
    String brand;
    String device;
    String model;
    String manufacturer;
    String osVersion;
    // app info fields
    String packageId;
    String productVersion;
    String environment;
    int appVersion;
    String appCode;
    Uri eventUri;
    String eventCode;
    String attendeeDbVersion;
    int scheduleDbVersion;
    String clusterGroup;
    String attendeeGroupCode;
  }
}
