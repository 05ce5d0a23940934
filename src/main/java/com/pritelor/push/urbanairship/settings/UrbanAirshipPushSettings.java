package com.pritelor.push.urbanairship.settings;

import android.content.Context;

import b.f.b.g;
import b.f.b.j;

import com.pritelor.core.app.ProductBase;
import com.pritelor.push.preferences.BasePushPreferences;
import com.pritelor.push.strings.RichPushStringProvider;
import com.urbanairship.UAirship;
import com.urbanairship.i.c_2;
import com.urbanairship.iam.q;
import com.urbanairship.location.e;
import com.urbanairship.location.i;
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
      j.a(airship, "UAirship.shared()");
      com.urbanairship.push.j pushManager = airship.o();
      j.a(pushManager, "pushManager");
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
          e locationOptions = (new e.a_2()).a(priority).a(UrbanAirshipPushSettings.this.getConfig().getScale()).a(UrbanAirshipPushSettings.this.getConfig().getDelay(), TimeUnit.SECONDS).a();
          uAirship.q().a(locationOptions);

          i locationManager = uAirship.q();
          locationManager.c(true);
        } else if (!enabled) {
          i locationManager = uAirship.q();
          locationManager.c(false);
        }

      }
    }));
  }

  @Override
  public boolean isPushEnabled() {
    if (this.isUrbanAirshipEnabled()) {
      UAirship airship = UAirship.a();
      j.a(airship, "UAirship.shared()");
      i locationManager = airship.q();
      j.a(locationManager, "UAirship.shared().locationManager");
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
      j.a(airship, "UAirship.shared()");
      com.urbanairship.push.j pushManager = airship.o();
      j.a(pushManager, "UAirship.shared().pushManager");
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
        j.a(uAirship, "uAirship");
        com.urbanairship.push.j pushManager = uAirship.o();
        j.a(pushManager, "uAirship.pushManager");
        pushManager.c(UrbanAirshipPushSettings.super.isOptedIn());
        pushManager = uAirship.o();
        j.a(pushManager, "uAirship.pushManager");
        pushManager.d(UrbanAirshipPushSettings.super.isOptedIn());
        q inAppMessagingManager = uAirship.s();
        j.a(inAppMessagingManager, "uAirship.inAppMessagingManager");
        inAppMessagingManager.c(false);
        ProductBase.getInstance().getService(TagSyncService.class).addDeviceTags();
        String appName = context.getString(R.string.app_name);
        com.urbanairship.push.j channelPushManager = uAirship.o();
        j.a(channelPushManager, "uAirship.pushManager");
        Logger.info("UrbanAirshipPushAppComponent", appName + " UrbanAirship - Channel Id: " + channelPushManager.x());
        uAirship.p().a((c_2.b_2) PostInitEventCallback.INSTANCE);
      }
    }));
  }

  public boolean isUrbanAirshipEnabled() {
    return this.getConfig().isEnabled() && UAirship.i();
  }

  public UrbanAirshipPushSettings(RichPushStringProvider config) {
    super(config);
    j.b(config, "config");
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(g marker) {
      this();
    }
  }
}
