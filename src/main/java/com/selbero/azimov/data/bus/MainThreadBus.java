/*
 * Delivers each post on the main thread: a post made there dispatches at once, while one from
 * another thread is queued on a main-looper Handler and dispatches later.
 */
package com.selbero.azimov.data.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Bus that always delivers posted events on the main thread
 */
public class MainThreadBus extends Bus {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
