package com.selbero.azimov.data.bus;

import com.g.a.b_2;

public final class BusProvider {

    /**
     * One shared bus for the whole process, delivering on the main thread.
     */
    private static final b_2 bus = new MainThreadBus();
    private static final String TAG = BusProvider.class.toString();

    private BusProvider() {
    }

    public static b_2 getBus() {
        return bus;
    }

    public static void register(Object foo) {
        bus.a(foo);
    }

    /**
     * Unregistering an object that is not registered throws IllegalArgumentException; that is
     * ignored so repeated calls do nothing.
     */
    public static void unregister(Object foo) {
        try {
            bus.b(foo);
        } catch (IllegalArgumentException e) {
            // object is not registered anymore
        }
    }

    public static void post(Object foo) {
        bus.c(foo);
    }
}
