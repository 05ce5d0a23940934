package com.pritelor.push.urbanairship.settings;

import b.f.b.j;

import com.urbanairship.UAirship;

final class PushEnabledCallback implements UAirship.a_2 {
    @Override
    public final void onAirshipReady(UAirship uAirship) {
      j.a(uAirship, "uAirship");
      com.urbanairship.push.j pushManager = uAirship.o();
      j.a(pushManager, "uAirship.pushManager");
      pushManager.c(enabled);
      pushManager = uAirship.o();
      j.a(pushManager, "uAirship.pushManager");
      pushManager.d(enabled);
    }

    PushEnabledCallback(boolean enabled) {
      this.enabled = enabled;
    }

    final boolean enabled;
}
