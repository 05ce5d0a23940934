/*
 * Handles the selection of an event from the catalog and routes into it. onPidSelected either
 * hands off to a separate app or its store listing, or switches the stored database name to the
 * event. In the second case it resets per-event caches and attendee state, then calls
 * openMainActivity, sometimes after a session check. openMainActivity starts the main screen in a
 * cleared task and finishes the picker activity.
 */
package com.selbero.azimov.multievent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.Loader;
import com.selbero.azimov.cache.StatusCache;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.CredentialLoginService;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

public class MultiEventNavigator implements PidSelectionListener {

    /**
     * Kept so it can be finished after navigation and passed to logout; activities are started
     * through appContext instead.
     */
    private final Activity activity;
    // Reference to the application context
    private Context appContext;

    public MultiEventNavigator(final Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.activity = activity;
    }

    public void openMainActivity() {
        // obtain the main activity class and open into it
        final Class<?> cls = Loader.getMainActivityClass();
        final Intent intent = new Intent(appContext, cls);
        // NEW_TASK is needed because the intent is started from the application context, and
        // CLEAR_TASK drops earlier screens from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onPidSelected(final CatalogEvent event) {
        final String storeLink = event.getStoreLink();

        // A store link marks an event served by another app. An installed package is launched
        // directly, otherwise the store page is opened, and no event state is changed in either
        // case.
        if (!TextUtils.isEmpty(storeLink)) {
            final Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(storeLink);

            if (launch != null) {
                appContext.startActivity(launch);
            } else {
                // Goto app store
                Util.openMarketApp(appContext, storeLink);
            }

            return;
        }

        // set pid name
        StorageManager.setDbName(event.getPid());
        StorageManager.setPidOriginalId(event.getOriginalId());
        ProductBase.getInstance()
                .applyPasswordConfig(event);

        // log selection
        CachePidTable.getInstance(appContext)
                .updateAccessTimestamp(event.getPid());
        // signal that the status cache should be reset
        StatusCache.getInstance()
                .reset();
        // Try to restore database from cache
        if (!DatabaseManager.restoreExistingDatabase(appContext)
                && !ApiAuth.isOnline()) {
            // toast message that internet connection required
            MessageFactory
                    .createToast()
                    .setMessageRes(R.string.internet_connection_required)
                    .show();
            // The restore is tried first and connectivity is checked only when it fails, so an
            // event with a restorable database still opens offline. When both fail, the database
            // name set above is undone before returning.
            StorageManager.clearDbName();
            return;
        }

        // Reset the attendee api
        final AttendeeApi attendee = AttendeeApi.getInstance();
        // The current instance is captured before clearInstances, so the login checks below look
        // at the attendee state from before the switch. validateSession then runs on whatever
        // instance getInstance returns afterwards.
        AttendeeApi.clearInstances();
        // reset favorite sync state
        FavoriteSyncApi.reset();

        // try and validate the session with the newly loaded api
        // before we go into the main screen
        if (attendee instanceof CredentialLoginService
                && !attendee.isLoggedIn()
                && ((CredentialLoginService) attendee).clearSyncing()) {
            ((CredentialLoginService) AttendeeApi.getInstance())
                    // request validate session
                    .validateSession(new FinishCallback() {
                        @Override
                        public void onFinish(final Boolean isValid) {
                            // An invalid session logs out and shows an error, but the main screen
                            // opens either way.
                            if (!isValid) {
                                // log out of the attendee api
                                AttendeeApi.getInstance()
                                        .logout(activity);
                                // notify user that session is invalid
                                MessageFactory.createToast()
                                        .setMessage(LocalizedStrings.getGenericLoginErrorMessage())
                                        .show();
                            }

                            // The callback's thread is not assumed to be the main thread, so
                            // starting the main screen is posted there.
                            Util.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    openMainActivity();
                                }
                            });
                        }
                    });
        } else {
            // Reached when the prior instance is not a CredentialLoginService, is already logged
            // in, or clearSyncing returns false. clearSyncing is called only when the first two
            // conditions hold.
            openMainActivity();
        }
    }
}
