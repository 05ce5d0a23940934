/*
 * Declares an asynchronous register/unregister contract: the caller passes the session, a weak
 * reference to the asking screen and a callback, and learns the outcome only through that
 * callback.
 */
package com.selbero.azimov.services;

import android.app.Activity;

import com.selbero.azimov.data.DataObject;

import java.lang.ref.WeakReference;

/**
 * The optional service that registers the user for sessions that require registration.
 */
public interface RegistrationService {

    /** Told the outcome of a registration request. */
    interface RegistrationCallback {
        /**
         * state carries a SyncTracker.SyncState alongside the success flag.
         */
        void onRegistrationResult(boolean success, SyncTracker.SyncState state);
    }

    /**
     * Registers for (or, with cancel true, unregisters from) the session.
     *
     * @param activityRef the screen that asked, for prompts
     * @param item        the session
     * @param cancel      false to register, true to unregister
     */
    void registerEvent(WeakReference<Activity> activityRef, DataObject item, boolean cancel,
                       RegistrationCallback callback);
}
