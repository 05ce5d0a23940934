package com.pritelor.push.urbanairship.inbox.source;

import a.a.e.f;

import com.selbero.azimov.util.Logger;

final class InboxErrorLogger<T> implements f {
    public final void logError(Throwable throwable) {
      Logger.warn("UrbanAirshipLocalMessageSource", "Error observed when loading inbox: " + throwable.getMessage());
    }

    @Override
    public void accept(Object o) {
      logError((Throwable) o);
    }

    public static final InboxErrorLogger INSTANCE = new InboxErrorLogger();
}
