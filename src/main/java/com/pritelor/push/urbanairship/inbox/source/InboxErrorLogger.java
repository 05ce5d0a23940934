/*
 * Error handler for inbox fetches that logs the failure's message as a warning under a fixed tag.
 */
package com.pritelor.push.urbanairship.inbox.source;

import io.reactivex.functions.Consumer;

import com.selbero.azimov.util.Logger;

final class InboxErrorLogger<T> implements Consumer {
    public final void logError(Throwable throwable) {
      Logger.warn("UrbanAirshipLocalMessageSource", "Error observed when loading inbox: " + throwable.getMessage());
    }

    @Override
    public void accept(Object o) {
      // The cast assumes only Throwables arrive, as when this is passed as an RxJava error
      // consumer.
      logError((Throwable) o);
    }

    public static final InboxErrorLogger INSTANCE = new InboxErrorLogger();
}
