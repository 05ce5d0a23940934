package com.pritelor.push.urbanairship.settings;

import com.urbanairship.i.c_2;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.Placeholder;

final class PostInitEventCallback implements c_2.b_2 {
    @Override
    public final void a() {
      BusProvider.post(new Placeholder());
    }

    public static final PostInitEventCallback INSTANCE = new PostInitEventCallback();
}
