/*
 * Forwards every bus call in two hops: the static methods of EventHub call the nested BusProvider,
 * which calls com.selbero.azimov.data.bus.BusProvider. Both classes therefore hand out the same
 * Bus and share whatever registration state that class keeps, while neither holds any state of its
 * own.
 */
package com.selbero.azimov.data;

import com.squareup.otto.Bus;

/**
 * The app's event hub: the one Otto bus of the process (data.bus.BusProvider), delivering on the
 * main thread. Screens, controllers and services register here for the events they subscribe to.
 */
public final class EventHub {

    /**
     * The private constructor leaves only the static methods for callers to use.
     */
    private EventHub() {
    }

    /**
     * @return the shared bus
     */
    public static Bus getInstance() {
        // The call goes through the nested BusProvider, so it returns the same Bus that the
        // data.bus provider gives out.
        return BusProvider.getBus();
    }

    public static void register(Object subscriber) {
        BusProvider.register(subscriber);
    }

    /**
     * Unregistering an object that is not registered does nothing.
     */
    public static void unregister(Object subscriber) {
        BusProvider.unregister(subscriber);
    }

    public static void post(Object event) {
        BusProvider.post(event);
    }

    /**
     * The bus provider as the hub's callers name it ({@code EventHub.BusProvider.post(...)}):
     * each call is handed on to {@link com.selbero.azimov.data.bus.BusProvider}.
     */
    public static final class BusProvider {

        private BusProvider() {
        }

        public static Bus getBus() {
            // The fully qualified name is needed because inside this class the simple name
            // BusProvider means the nested class itself. Without it, each of these methods would
            // call itself and recurse without end.
            return com.selbero.azimov.data.bus.BusProvider.getBus();
        }

        public static void register(Object subscriber) {
            com.selbero.azimov.data.bus.BusProvider.register(subscriber);
        }

        public static void unregister(Object subscriber) {
            com.selbero.azimov.data.bus.BusProvider.unregister(subscriber);
        }

        public static void post(Object event) {
            com.selbero.azimov.data.bus.BusProvider.post(event);
        }
    }
}
