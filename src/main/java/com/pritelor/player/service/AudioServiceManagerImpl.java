/*
 * Keeps track of the single audio service that has most recently reported that it started, and
 * lets callers stop it and listen for start and stop events. The only inputs are two local
 * broadcasts handled by the receiver set up in the constructor: a started broadcast whose extra
 * names a Service class, and a stop request. A started broadcast records the class and then tells
 * every listener. A stop request, and a direct call to stopService, stop the recorded service,
 * tell listeners and then clear the record, so a second stop does nothing.
 */
package com.pritelor.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.Controller;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is responsible for managing audio services.
 *
 * It does this by listening for the service started and stop service
 * broadcasts sent via a {@link LocalBroadcastManager}.
 */

public class AudioServiceManagerImpl implements AudioServiceManager {

    private static final String TAG = "c";

    /**
     * A copy-on-write set ignores duplicate listeners, and each notify loop walks a snapshot, so a
     * listener may add or remove listeners from inside a callback without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<ServiceListener> listeners;
    private final Context context;
    /**
     * The receiver writes this and other threads may read it, so it is only read through the
     * synchronized getter and written through the synchronized setter; null means no service is
     * known to be running.
     */
    private Class<? extends Service> serviceClass = null;

    public AudioServiceManagerImpl(final Context context) {
        this.context = context;

        // activate the listeners
        listeners = new CopyOnWriteArraySet<>();

        // The started broadcast carries the class name of the running service,
        // which is tracked. The stop broadcast stops the current service and
        // notifies all listeners.
        IntentFilter filter = new IntentFilter(
            "AudioServiceManager.action.ON_SERVICE_STARTED");
        filter.addAction("AudioServiceManager.action.STOP_SERVICE");
        BroadcastReceiver receiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        switch (intent.getAction()) {
                            // The extra holds a fully qualified class name, as sent by the audio
                            // service with getClass().getName().
                            case "AudioServiceManager.action.ON_SERVICE_STARTED": {
                                // grab the name of the service
                                String serviceClassName =
                                    intent.getStringExtra("AudioServiceManager.extra.SERVICE_CLASS");

                                Class<? extends Service> clazz = null;
                                try {
                                    // The cast is unchecked, so the isAssignableFrom test below
                                    // does the real type check; a loaded class that is not a
                                    // Service leaves clazz null.
                                    Class<? extends Service> fetchedClass =
                                        (Class<? extends Service>) Class.forName(serviceClassName);
                                    clazz = Service.class.isAssignableFrom(fetchedClass) ?
                                        fetchedClass : null;
                                } catch (ClassNotFoundException e) {
                                    // A missing class is only logged, so clazz stays null and the
                                    // broadcast is ignored.
                                    Log.d(TAG, "onReceive: class not found: " + e.getMessage());
                                }

                                // The class is stored before listeners are called, so a listener
                                // that calls getServiceClass sees the new class.
                                if (clazz != null) {
                                    setServiceClass(clazz);
                                    notifyServiceStarted(clazz);
                                }
                                break;
                            }
                            case "AudioServiceManager.action.STOP_SERVICE": {
                                // Stop requests arrive here from the service itself, so the stop
                                // goes through the same path as an outside call.
                                stopService();
                                break;
                            }
                        }
                    }
                }
            };
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);

    }

    @Override
    public synchronized @Nullable Class<? extends Service> getServiceClass() {
        return this.serviceClass;
    }

    @Override
    public void addListener(ServiceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called from the receiver after the class has been stored; the null test makes a null
     * argument a no-op.
     */
    public void notifyServiceStarted(@NonNull Class<? extends Service> clazz) {
        if (clazz != null) {
            for (ServiceListener listener : listeners)
                listener.onServiceStarted(clazz);
        }
    }

    @Override
    public void stopService() {
        // One read of the class is used for the whole stop, so a start broadcast that lands midway
        // cannot change which class is stopped and reported.
        final Class<? extends Service> clazz = getServiceClass();
        if (clazz != null) {
            // stop the service if there is a class
            context.stopService(new Intent(Controller.getContext(), clazz));

            // stop listening to service state
            notifyServiceStopped(clazz);
            // The class is cleared only after listeners are told, so during onServiceStopped
            // getServiceClass still returns the stopping class.
            setServiceClass(null);
        }
    }

    /**
     * Private so only the receiver and stopService change the tracked class.
     */
    private synchronized void setServiceClass(
        @Nullable Class<? extends Service> newServiceClass) {
        this.serviceClass = newServiceClass;
    }

    private void notifyServiceStopped(@Nullable Class<? extends Service> clazz) {
        if (clazz != null) {
            for (ServiceListener listener : listeners)
                listener.onServiceStopped(clazz);
        }
    }
}
