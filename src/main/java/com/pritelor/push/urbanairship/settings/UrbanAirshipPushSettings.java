/*
 * Push preferences backed by the SDK: the base class stores opt-in and this class mirrors it to
 * the SDK's push flags, while setPushEnabled and isPushEnabled drive location updates. Writes wait
 * for ready callbacks so they apply once the SDK has started. Getters read the SDK directly, but
 * first check isUrbanAirshipEnabled and return false or null when it is off. refresh
 * resynchronizes the SDK from the stored preferences and installs the inbox bus listener.
 */
package com.pritelor.push.urbanairship.settings;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritelor.core.app.ProductBase;
import com.pritelor.push.preferences.BasePushPreferences;
import com.pritelor.push.strings.RichPushStringProvider;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.iam.InAppMessageManager;
import com.urbanairship.location.LocationRequestOptions;
import com.urbanairship.location.UALocationManager;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.util.Logger;

import java.util.concurrent.TimeUnit;

public class UrbanAirshipPushSettings extends BasePushPreferences {
  public static final Companion INSTANCE = new Companion(null);

  @Override
  public void setOptedIn(boolean optedIn) {
    // The preference is stored first, so it is kept even when the config disables the SDK and
    // nothing else happens.
    super.setOptedIn(optedIn);
    if (this.getConfig().isEnabled()) {
      UAirship.shared((UAirship.OnReadyCallback) (new PushEnabledCallback(optedIn)));
    }

  }

  @Override
  public boolean isOptedIn() {
    // Returns true only when the stored flag, the config, the SDK takeoff state and both SDK push
    // flags all hold; for example, a stored true with push disabled in the SDK gives false.
    boolean optedIn = super.isOptedIn();
    if (optedIn && this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.shared();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      com.urbanairship.push.PushManager pushManager = airship.getPushManager();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "pushManager");
      return pushManager.isUserNotificationsEnabled() && pushManager.isPushEnabled();
    } else {
      return false;
    }
  }

  @Override
  public void setPushEnabled(final boolean enabled) {
    UAirship.shared((UAirship.OnReadyCallback) (new UAirship.OnReadyCallback() {
      @Override
      public final void onAirshipReady(UAirship uAirship) {
        // There are three cases: enabling while visible configures location and then turns updates
        // on, disabling turns updates off whatever the visibility, and enabling while not visible
        // changes nothing.
        if (UrbanAirshipPushSettings.this.getConfig().isVisible() && enabled) {
          String accuracy = UrbanAirshipPushSettings.this.getConfig().getChannelId();
          // Location request priority for the configured accuracy, "balanced" and unknown values give 2
          int priority;
          // Matching is case-sensitive, so "High" takes the default.
          switch (accuracy) {
            case "high":
              priority = 1;
              break;
            case "low":
              priority = 3;
              break;
            case "minimal":
              priority = 4;
              break;
            case "balanced":
            default:
              priority = 2;
              break;
          }
          // The minimum distance comes from the config's scale, and the minimum interval comes
          // from its delay, read as seconds.
          LocationRequestOptions locationOptions = (new LocationRequestOptions.Builder()).setPriority(priority).setMinDistance(UrbanAirshipPushSettings.this.getConfig().getScale()).setMinTime(UrbanAirshipPushSettings.this.getConfig().getDelay(), TimeUnit.SECONDS).build();
          // Options are applied before updates are enabled, so the first updates already use them.
          uAirship.getLocationManager().setLocationRequestOptions(locationOptions);

          UALocationManager locationManager = uAirship.getLocationManager();
          locationManager.setLocationUpdatesEnabled(true);
        } else if (!enabled) {
          UALocationManager locationManager = uAirship.getLocationManager();
          locationManager.setLocationUpdatesEnabled(false);
        }

      }
    }));
  }

  @Override
  public boolean isPushEnabled() {
    // The result is the SDK's location-update flag, and it is false while isUrbanAirshipEnabled is
    // false.
    if (this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.shared();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      UALocationManager locationManager = airship.getLocationManager();
      Intrinsics.checkExpressionValueIsNotNull(locationManager, "UAirship.shared().locationManager");
      return locationManager.isLocationUpdatesEnabled();
    } else {
      return false;
    }
  }

  @Override
  public String getChannelId() {
    // A fixed key string that does not depend on the SDK's state.
    return "ua_id";
  }

  @Override
  public String getAppKey() {
    // Returns the SDK's push channel id, or null while isUrbanAirshipEnabled is false.
    if (this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.shared();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      com.urbanairship.push.PushManager pushManager = airship.getPushManager();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "UAirship.shared().pushManager");
      return pushManager.getChannelId();
    } else {
      return null;
    }
  }

  @Override
  public void refresh() {
    // The context is captured now because the ready callback may run later.
    final Context context = Controller.getContext();
    UAirship.shared((UAirship.OnReadyCallback) (new UAirship.OnReadyCallback() {
      @Override
      public final void onAirshipReady(UAirship uAirship) {
        Intrinsics.checkExpressionValueIsNotNull(uAirship, "uAirship");
        com.urbanairship.push.PushManager pushManager = uAirship.getPushManager();
        Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
        // super.isOptedIn reads the stored preference; this class's override would instead read
        // back the SDK flags that this block is setting.
        pushManager.setUserNotificationsEnabled(UrbanAirshipPushSettings.super.isOptedIn());
        pushManager = uAirship.getPushManager();
        Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
        pushManager.setPushEnabled(UrbanAirshipPushSettings.super.isOptedIn());
        InAppMessageManager inAppMessagingManager = uAirship.getInAppMessagingManager();
        Intrinsics.checkExpressionValueIsNotNull(inAppMessagingManager, "uAirship.inAppMessagingManager");
        // In-app messages are always switched off on refresh.
        inAppMessagingManager.setEnabled(false);
        ProductBase.getInstance().getComponent(TagSyncService.class).addDeviceTags();
        String appName = context.getString(R.string.app_name);
        com.urbanairship.push.PushManager channelPushManager = uAirship.getPushManager();
        Intrinsics.checkExpressionValueIsNotNull(channelPushManager, "uAirship.pushManager");
        Logger.info("UrbanAirshipPushAppComponent", appName + " UrbanAirship - Channel Id: " + channelPushManager.getChannelId());
        uAirship.getInbox().addListener((RichPushInbox.Listener) PostInitEventCallback.INSTANCE);
      }
    }));
  }

  public boolean isUrbanAirshipEnabled() {
    // Requires both the config switch and SDK takeoff; the synchronous getters check this before
    // calling UAirship.shared().
    return this.getConfig().isEnabled() && UAirship.isFlying();
  }

  public UrbanAirshipPushSettings(RichPushStringProvider config) {
    // The null check comes after super because Java requires the super call to be first.
    super(config);
    Intrinsics.checkParameterIsNotNull(config, "config");
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
