package com.pritelor.player.service;

import android.app.Service;

import androidx.annotation.Nullable;

/**
 * Tracks which audio service class is running and notifies listeners when it starts or stops.
 */
public interface AudioServiceManager {

    /**
     * Listeners receive the concrete service class reported by the broadcast.
     */
    interface ServiceListener {
        /**
         * Called when a service is started
         *
         * @param serviceClass - the class of the service
         */
        void onServiceStarted(Class<? extends Service> serviceClass);

        /**
         * Called when a class is stopped
         *
         * @param serviceClass - the class of the service
         */
        void onServiceStopped(Class<? extends Service> serviceClass);
    }

    /**
     * Retrieves the class of service that is currently running.
     */
    @Nullable Class<? extends Service> getServiceClass();

    /**
     * Called to stop the service
     */
    void stopService();

    /**
     * Adds a service listener
     */
    void addListener(ServiceListener listener);

    /**
     * Removes a service listener
     */
    void removeListener(ServiceListener listener);
}
