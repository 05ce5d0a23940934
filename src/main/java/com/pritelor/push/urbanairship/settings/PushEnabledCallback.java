/*
 * Ready callback that applies one opt-in flag to the SDK by setting user notifications and push
 * enabled to the same value.
 */
package com.pritelor.push.urbanairship.settings;

import kotlin.jvm.internal.Intrinsics;

import com.urbanairship.UAirship;

final class PushEnabledCallback implements UAirship.OnReadyCallback {
    @Override
    public final void onAirshipReady(UAirship uAirship) {
      Intrinsics.checkExpressionValueIsNotNull(uAirship, "uAirship");
      // UrbanAirshipPushSettings.isOptedIn reports true only when both of these flags are on, so
      // they are always written together.
      com.urbanairship.push.PushManager pushManager = uAirship.getPushManager();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
      pushManager.setUserNotificationsEnabled(enabled);
      pushManager = uAirship.getPushManager();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
      pushManager.setPushEnabled(enabled);
    }

    PushEnabledCallback(boolean enabled) {
      this.enabled = enabled;
    }

    final boolean enabled;
}
