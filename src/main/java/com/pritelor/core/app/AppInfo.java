package com.pritelor.core.app;

import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconAction;

/**
 * Information about the application and the device
 */
public class AppInfo {

  // device info fields
  private final String deviceId;
  private final String brand;
  private final String device;
  private final String model;
  private final String manufacturer;
  private final String osVersion;

  // app info fields
  private final String packageId;
  private final String productVersion;
  private final String environment;
  private final int appVersion;
  private final String appCode;
  private final Uri eventUri;
  private final String eventCode;
  private final String attendeeDbVersion;
  private final int scheduleDbVersion;
  private final String clusterGroup;
  private final String attendeeGroupCode;

  /**
   * Most string fields become "" when null or empty, so their getters never return null.
   * manufacturer, environment, eventCode and attendeeDbVersion are copied as given and may be
   * null.
   */
  public AppInfo(AppInfoProvider.AppInfoBuilder builder) {
    // device info
    this.deviceId = TextUtils.isEmpty(builder.deviceId) ? "" : builder.deviceId;
    this.brand = TextUtils.isEmpty(builder.brand) ? "" : builder.brand;
    this.device = TextUtils.isEmpty(builder.device) ? "" : builder.device;
    this.model = TextUtils.isEmpty(builder.model) ? "" : builder.model;
    this.manufacturer = builder.manufacturer;
    this.osVersion = TextUtils.isEmpty(builder.osVersion) ? "" : builder.osVersion;
    // app info
    this.packageId = TextUtils.isEmpty(builder.packageId) ? "" : builder.packageId;
    this.productVersion = TextUtils.isEmpty(builder.productVersion) ? "" :
        builder.productVersion;
    this.environment = builder.environment;
    this.appVersion = builder.appVersion;
    this.appCode = TextUtils.isEmpty(builder.appCode) ? "" : builder.appCode;
    // A missing URI becomes an empty parsed Uri rather than null.
    this.eventUri = builder.eventUri != null ? builder.eventUri : Uri.parse("");
    this.eventCode = builder.eventCode;
    this.attendeeDbVersion = builder.attendeeDbVersion;
    this.scheduleDbVersion = builder.scheduleDbVersion;
    this.clusterGroup = TextUtils.isEmpty(builder.clusterGroup) ? "" : builder.clusterGroup;
    this.attendeeGroupCode = TextUtils.isEmpty(builder.attendeeGroupCode) ? "" :
        builder.attendeeGroupCode;
  }

  /**
   * Returns the android device ID
   */
  public String getDeviceId() {
    return deviceId;
  }

  /**
   * Returns the brand of the device
   */
  public String getBrand() {
    return brand;
  }

  /**
   * Returns the device name
   */
  public String getDevice() {
    return device;
  }

  /**
   * Returns the model of the device
   */
  public String getModel() {
    return model;
  }

  /**
   * Returns the manufacturer of the device
   */
  public String getManufacturer() {
    // Holds the result of the background Util.getAdvertisingId task in AppInfoProvider. It is null
    // until that task has been collected.
    return manufacturer;
  }

  /**
   * Returns the OS version
   */
  public String getOsVersion() {
    return osVersion;
  }

  /**
   * Returns the package name of the app
   */
  public String getPackageId() {
    return packageId;
  }

  /**
   * Returns the version of the product
   */
  public String getProductVersion() {
    return productVersion;
  }

  /**
   * Returns the name of the environment
   */
  public String getEnvironment() {
    return environment;
  }

  /**
   * Returns the application version
   */
  public int getAppVersion() {
    return appVersion;
  }

  /**
   * Returns the application code
   */
  public String getAppCode() {
    return appCode;
  }

  /**
   * Returns the base API URI
   */
  public Uri getEventUri() {
    return eventUri;
  }

  /**
   * May be null; AppInfoReporter removes the event_code entry in that case.
   */
  public String getEventCode() {
    return eventCode;
  }

  /**
   * Returns the attendee database version
   */
  public String getAttendeeDbVersion() {
    return attendeeDbVersion;
  }

  /**
   * Returns the schedule database version
   */
  public int getScheduleDbVersion() {
    return scheduleDbVersion;
  }

  /**
   * Returns the internal cluster group
   */
  public String getClusterGroup() {
    return clusterGroup;
  }

  /**
   * Returns the attendee group code
   */
  public String getAttendeeGroupCode() {
    return attendeeGroupCode;
  }

  /**
   * The beacon action this build hands to the beacon triggers on each storage close. Builds carry
   * none (no beacon vendor SDK is part of this build), so there is nothing to handle.
   */
  public BeaconAction getBeaconAction() {
    return null;
  }

}
