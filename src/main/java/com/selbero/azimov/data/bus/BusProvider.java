package com.selbero.azimov.data.bus;

import com.squareup.otto.Bus;

public final class BusProvider {

    /**
     * One shared bus for the whole process, delivering on the main thread.
     */
    private static final Bus bus = new MainThreadBus();
    private static final String TAG = BusProvider.class.toString();

    private BusProvider() {
    }

    public static Bus getBus() {
        return bus;
    }

    public static void register(Object foo) {
        bus.register(foo);
    }

    /**
     * Unregistering an object that is not registered throws IllegalArgumentException; that is
     * ignored so repeated calls do nothing.
     */
    public static void unregister(Object foo) {
        try {
            bus.unregister(foo);
        } catch (IllegalArgumentException e) {
            // object is not registered anymore
        }
    }

    public static void post(Object foo) {
        bus.post(foo);
    }
}
