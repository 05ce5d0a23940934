/*
 * Error consumer shared as one instance that discards every Throwable, so subscriptions using it
 * never reach RxJava's global error handler.
 */
package com.pritelor.core.app;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
  public static final IgnoreErrorConsumer instance = new IgnoreErrorConsumer();

  public final void ignoreError(Throwable it) {
  }

  @Override
  public void accept(Throwable error) {
    this.ignoreError(error);
  }
}
