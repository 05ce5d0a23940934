/*
 * Wraps one MainThreadBus shared by the whole process behind static methods, so every caller
 * registers, unregisters and posts on the same bus.
 */
package com.selbero.azimov.data.bus;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus bus = new MainThreadBus();
    private static final String TAG = BusProvider.class.toString();

    private BusProvider() {
    }

    public static Bus getBus() {
        return bus;
    }

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        // Otto throws IllegalArgumentException for an object that isn't registered, so
        // unregistering twice is ignored instead of failing.
        try {
            bus.unregister(subscriber);
        } catch (IllegalArgumentException e) {
            // object is not registered anymore
        }
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
