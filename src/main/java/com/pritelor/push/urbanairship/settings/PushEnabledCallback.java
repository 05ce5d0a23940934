package com.pritelor.push.urbanairship.settings;

import kotlin.jvm.internal.Intrinsics;

import com.urbanairship.UAirship;

final class PushEnabledCallback implements UAirship.a_2 {
    @Override
    public final void onAirshipReady(UAirship uAirship) {
      Intrinsics.checkExpressionValueIsNotNull(uAirship, "uAirship");
      com.urbanairship.push.PushManager pushManager = uAirship.o();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
      pushManager.c(enabled);
      pushManager = uAirship.o();
      Intrinsics.checkExpressionValueIsNotNull(pushManager, "uAirship.pushManager");
      pushManager.d(enabled);
    }

    PushEnabledCallback(boolean enabled) {
      this.enabled = enabled;
    }

    final boolean enabled;
}
