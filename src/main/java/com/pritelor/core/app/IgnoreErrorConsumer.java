package com.pritelor.core.app;

import a.a.e.f;

/**
 * Swallows every error passed to it.
 */
final class IgnoreErrorConsumer<T> implements f<Throwable> {
  public static final IgnoreErrorConsumer instance = new IgnoreErrorConsumer();

  public final void ignoreError(Throwable it) {
  }

  @Override
  public void accept(Throwable error) {
    this.ignoreError(error);
  }
}
