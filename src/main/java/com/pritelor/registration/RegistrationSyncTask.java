/*
 * Makes each allowed favorite sync first download the user's registrations and then run the parent
 * sync.
 */
package com.pritelor.registration;

import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.FavoriteSyncApi;

/**
 * Download the user's list of registered events before syncing their favorites.
 */
public class RegistrationSyncTask extends FavoriteSyncApi {

    @Override
    public void syncWhenAllowed(final FinishCallback finishCallback) {
        RegistrationSync.syncRegistration$default(new RegistrationSync(), new FinishCallback() {
            @Override
            public final void onFinish(Boolean success) {
                // The parent sync runs whatever the registration outcome, so a failed download
                // never blocks favorite syncing.
                RegistrationSyncTask.super.syncWhenAllowed(finishCallback);
            }
        }, (String) null, (String) null, 6, (Object) null);
    }
}
