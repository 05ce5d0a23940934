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
    super.setOptedIn(optedIn);
    if (this.getConfig().isEnabled()) {
      UAirship.a((UAirship.a_2) (new PushEnabledCallback(optedIn)));
    }

  }

  @Override
  public boolean isOptedIn() {
    boolean optedIn = super.isOptedIn();
    if (optedIn && this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.a();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      com.urbanairship.push.PushManager pushManager = airship.o();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "pushManager");
      return pushManager.d() && pushManager.e();
    } else {
      return false;
    }
  }

  @Override
  public void setPushEnabled(final boolean enabled) {
    UAirship.a((UAirship.a_2) (new UAirship.a_2() {
      @Override
      public final void onAirshipReady(UAirship uAirship) {
        if (UrbanAirshipPushSettings.this.getConfig().isVisible() && enabled) {
          String accuracy = UrbanAirshipPushSettings.this.getConfig().getChannelId();
          // Location request priority for the configured accuracy, "balanced" and unknown values give 2
          int priority;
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
          LocationRequestOptions locationOptions = (new LocationRequestOptions.Builder()).a(priority).a(UrbanAirshipPushSettings.this.getConfig().getScale()).a(UrbanAirshipPushSettings.this.getConfig().getDelay(), TimeUnit.SECONDS).a();
          uAirship.q().a(locationOptions);

          UALocationManager locationManager = uAirship.q();
          locationManager.c(true);
        } else if (!enabled) {
          UALocationManager locationManager = uAirship.q();
          locationManager.c(false);
        }

      }
    }));
  }

  @Override
  public boolean isPushEnabled() {
    if (this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.a();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      UALocationManager locationManager = airship.q();
      Intrinsics.checkExpressionValueIsNotNull(locationManager, "UAirship.shared().locationManager");
      return locationManager.d();
    } else {
      return false;
    }
  }

  @Override
  public String getChannelId() {
    return "ua_id";
  }

  @Override
  public String getAppKey() {
    if (this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.a();
      Intrinsics.checkExpressionValueIsNotNull(airship, "UAirship.shared()");
      com.urbanairship.push.PushManager pushManager = airship.o();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "UAirship.shared().pushManager");
      return pushManager.x();
    } else {
      return null;
    }
  }

  @Override
  public void refresh() {
    final Context context = Controller.getContext();
    UAirship.a((UAirship.a_2) (new UAirship.a_2() {
      @Override
      public final void onAirshipReady(UAirship uAirship) {
        Intrinsics.checkExpressionValueIsNotNull(uAirship, "uAirship");
        com.urbanairship.push.PushManager pushManager = uAirship.o();
        Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
        pushManager.c(UrbanAirshipPushSettings.super.isOptedIn());
        pushManager = uAirship.o();
        Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
        pushManager.d(UrbanAirshipPushSettings.super.isOptedIn());
        InAppMessageManager inAppMessagingManager = uAirship.s();
        Intrinsics.checkExpressionValueIsNotNull(inAppMessagingManager, "uAirship.inAppMessagingManager");
        inAppMessagingManager.c(false);
        ProductBase.getInstance().getService(TagSyncService.class).addDeviceTags();
        String appName = context.getString(R.string.app_name);
        com.urbanairship.push.PushManager channelPushManager = uAirship.o();
        Intrinsics.checkExpressionValueIsNotNull(channelPushManager, "uAirship.pushManager");
        Logger.info("UrbanAirshipPushAppComponent", appName + " UrbanAirship - Channel Id: " + channelPushManager.x());
        uAirship.p().a((RichPushInbox.Listener) PostInitEventCallback.INSTANCE);
      }
    }));
  }

  public boolean isUrbanAirshipEnabled() {
    return this.getConfig().isEnabled() && UAirship.i();
  }

  public UrbanAirshipPushSettings(RichPushStringProvider config) {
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
