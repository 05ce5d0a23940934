/*
 * Turns beacon scanning on and off across the registered providers and sends all their triggers to
 * one handler. start subscribes the handler to a shared subject and each idle provider's stream to
 * that subject; stop disposes both and stops the providers. The user's choice is saved in a global
 * setting, while isEnabled reflects app configuration and provider support. setEnabled combines
 * the two and may wait on a Bluetooth prompt before starting. Each start and each stop also
 * records an opt-in or opt-out analytics event.
 */
package com.pritelor.beacon;

import com.pritelor.analytics.Analytics;
import com.pritelor.analytics.events.Event;
import com.pritelor.analytics.events.LabeledEvent;
import com.pritelor.trigger.Trigger;
import com.pritelor.config.AppConfig;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * responsible for wiring beacon providers to the beacon event handler
 */
public class DefaultBeaconDelegateManager implements BeaconDelegateManager {

    /**
     * the different beacon providers
     */
    private final Set<BeaconService> regions = new HashSet<>();

    /**
     * Receives every provider's triggers on a computation thread once start has run.
     */
    private final BeaconEventHandler eventHandler;

    /**
     * Every provider's triggers are merged through this single subject so that one handler
     * subscription serves them all.
     */
    private io.reactivex.subjects.PublishSubject<Trigger> eventSubject = io.reactivex.subjects.PublishSubject.create();

    /**
     * The handler's subscription to the subject; it is null before the first start.
     */
    private io.reactivex.disposables.Disposable subscription = null;
    /**
     * Holds the provider stream subscriptions that start adds.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private Analytics analytics;

    public DefaultBeaconDelegateManager(
            Analytics analytics,
            BeaconEventHandler eventHandler) {

        this.analytics = analytics;
        this.eventHandler = eventHandler;

        // do a double check just incase
        if (!new PermissionRequest("android.permission.ACCESS_FINE_LOCATION").isGranted()) {
            // Without fine location permission, the saved flag is forced off when the manager is
            // built, so isScanning reports false.
            GlobalSettings.getInstance().putBoolean("com.pritelor.beacon.PREF_KEY_ENABLED", false);
        }
    }

    private void track(Event event) {
        if (analytics != null)
            analytics.track(event);
    }

    private void notifyResult(BeaconEnabledListener listener, Boolean enabled) {
        // start() runs only after an explicit grant, and only if a provider still reports support.
        if (enabled != null && enabled && isEnabled()) {
            start();
        }

        // A null answer from the prompt is reported to the listener as false.
        if (listener != null)
            listener.enabled(enabled != null && enabled.booleanValue());
    }

    @Override
    public void setEnabled(boolean enabled, BeaconEnabledListener listener) {

        // we shouldn't be able to enable a service that is disabled
        if (!isEnabled()) {
            // When beacons are off in config or no provider is supported, a request to enable
            // becomes a disable.
            enabled = false;
        }

        // Saved before any Bluetooth prompt, so the flag already reads true while the prompt is
        // open.
        GlobalSettings.getInstance().putBoolean("com.pritelor.beacon.PREF_KEY_ENABLED", enabled);
        if (enabled) {
            // While Bluetooth is off, enabling is deferred to the Bluetooth prompt, and the
            // listener is called from notifyResult instead of below.
            if (anyRegionEntered() && !Util.isBluetoothEnabled()) {
                Util.requestBluetoothEnable((Boolean granted) -> notifyResult(listener, granted));
                return;
            }

            // May run on a manager that is already started; start itself avoids duplicate
            // subscriptions.
            start();
        } else {
            stop();
        }

        if (listener != null)
            listener.enabled(enabled);
    }

    /**
     * Logs only the message, not the stack trace.
     */
    private static void logError(Throwable e) throws Exception {
        Logger.logWarning("DefaultBeaconDelegateManager", e.getMessage());
    }

    @Override
    public boolean isEnabled() {

        // isEnabled returns true only when the global beacon setting is on and at least one
        // provider is supported.
        synchronized (regions) {

            boolean supported = false;
            if (AppConfig.isBeaconAllEnable()) {
                for (BeaconService region : regions) {
                    // The OR keeps looping after a match, so isSupported is called on every
                    // provider.
                    supported |= region.isSupported();
                }
            }

            return supported;
        }
    }

    @Override
    public void start() {

        // we don't want duplicates if we try this multiple times
        if (subscription == null || subscription.isDisposed()) {
            // Subscribes only when there is no live subscription, so repeated start calls do not
            // hand each trigger to the handler twice.
            subscription =
                    eventSubject
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .subscribe(eventHandler::onBeaconEvent);
        }

        // switch all of the providers back on
        synchronized (regions) {
            for (BeaconService region : regions) {
                // Providers that are already running are skipped so their streams are not
                // subscribed twice.
                if (!region.isRunning()) {
                    disposables.add(
                            region.getEventStream()
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                    .subscribe(
                                            (Trigger t) -> {
                                                // All providers feed this one subject; an error ends
                                                // only that provider's stream and is logged instead
                                                // of being passed on.
                                                eventSubject.onNext(t);
                                            },
                                            (Throwable e) -> logError(e)));
                }
            }
        }

        // Recorded on every call, including repeated starts and starts after a Bluetooth grant.
        track(new LabeledEvent("Beacons", "Settings", "Opted In"));
        GameApi.getInstance().track(GameActionType.ENABLE_BLUETOOTH);
    }

    @Override
    public void stop() {

        if (subscription != null) {
            // Disposing leaves the field set; the next start sees isDisposed and subscribes again.
            subscription.dispose();
        }

        // Unlike the other loops over the providers, this loop does not lock them.
        for (BeaconService region : regions) {
            region.stop();
        }

        // Clears the provider subscriptions; the container stays usable for a later start().
        disposables.clear();
        track(new LabeledEvent("Beacons", "Settings", "Opted Out"));
    }

    @Override
    public boolean isScanning() {
        // Reads only the saved choice, which is off when it was never saved.
        return GlobalSettings.getInstance().getBoolean("com.pritelor.beacon.PREF_KEY_ENABLED", false);
    }

    @Override
    public boolean isAvailable() {
        // Bluetooth matters only when some provider has permission; the saved flag and provider
        // support must both hold as well.
        return (!anyRegionEntered() || Util.isBluetoothEnabled()) && isScanning() && isEnabled();
    }

    /**
     * True as soon as any provider reports permission; false when there are no providers.
     */
    public boolean anyRegionEntered() {

        synchronized (regions) {
            for (BeaconService region : regions) {
                if (region.hasPermission()) {
                    return true;
                }
            }
        }

        return false;
    }

}
