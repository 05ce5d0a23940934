/*
 * Handles logins for services that get an external user ID and access token from a subclass's own
 * request. loginWithCredentials passes the username and password to loginRequest; on success it
 * stores the username, user ID and token in the external preferences and then reports through the
 * FinishCallback. When StorageManager has a database name, the result comes from validateSession
 * instead, and that result can follow isOfflineCapable. finishFalse replays a stored username and
 * password through the same path, and isLoggedIn also requires an external user ID.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.interfaces.Preferences;

/**
 * Subclasses supply getSsoPrefix and loginRequest; the rest is the shared flow around those two.
 */
public abstract class CredentialLoginService extends LoginService {

    /**
     * Carries the outcome of loginRequest. A null loginSuccess is allowed and reaches the
     * FinishCallback unchanged.
     */
    public static interface LoginResultCallback {

        void onLoginResult(Boolean loginSuccess, String externalUserId, String externalAccessToken);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterLogout() {
        final Preferences extPreferences = SyncPrefs.getExternalPrefs();
        // Only the username and password keys are removed here. The external user ID and token
        // written on login stay stored.
        extPreferences.remove("external_password");
        extPreferences.remove("external_username");
    }

    /**
     * True whenever an external user ID is stored, such as one written by a successful
     * loginWithCredentials.
     */
    public boolean clearSyncing() {
        return SyncPrefs.hasExternalUserId();
    }

    protected abstract String getSsoPrefix();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loginWithCredentials(final Context context, final String username, final String password, final FinishCallback finishCallback) {

        loginRequest(context, username, password, new LoginResultCallback() {

            @Override
            public void onLoginResult(Boolean loginSuccess, String externalUserId, String externalAccessToken) {
                // This check unboxes without a null error. A null loginSuccess takes the else
                // branch and is passed on as null, while false is passed on as false.
                if (null != loginSuccess && loginSuccess.booleanValue()) {

                    final Preferences extPreferences = SyncPrefs.getExternalPrefs();
                    extPreferences.putString("external_username", username);
                    extPreferences.putString("external_user_id", externalUserId);
                    extPreferences.putString("external_token", externalAccessToken);

                    // An empty database name reports success at once. Otherwise validateSession
                    // decides the final result.
                    if (TextUtils.isEmpty(StorageManager.getDbName())) {
                        finishCallback.onFinish(true);
                    } else {
                        validateSession(finishCallback);
                    }

                } else {

                    // Defer to login error handling in the finish callback
                    finishCallback.onFinish(loginSuccess);
                }
            }
        });
    }

    protected abstract void loginRequest(Context context, String username, String password, LoginResultCallback callback);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean finishFalse(FinishCallback finishCallback, boolean notifyOnFailure) {
        final Preferences preferences = SyncPrefs.getExternalPrefs();
        // Both keys must be present. Returning true means a login has been started and the
        // FinishCallback will be called later, not that the login succeeded.
        if (preferences.contains("external_username") && preferences.contains("external_password")) {
            final String username = preferences.getString("external_username", "");
            final String password = preferences.getString("external_password", "");
            // auto-login
            loginWithCredentials(Controller.getContext(), username, password, finishCallback);
            return true;
        } else {
            // With notifyOnFailure false the callback is not called, so a caller such as
            // LoginService.promptLogin can fall back to showing its dialog.
            if (null != finishCallback && notifyOnFailure) {
                finishCallback.onFinish(false);
            }
            return false;
        }
    }

    public void validateSession(final FinishCallback finishCallback) {
        XomoAuthRequest.login(getSsoPrefix(), new SyncLoginRequest.LoginCallback() {

            @Override
            public void onError() {
                // An error reports isOfflineCapable() as the result: true for an offline-capable
                // service, false otherwise.
                finishCallback.onFinish(isOfflineCapable());
            }

            @Override
            public void onComplete(boolean success, int responseCode) {
                boolean authenticatedAndReady = success;
                // treat a missing response code as success when offline capable
                if (!authenticatedAndReady && responseCode == 0 && isOfflineCapable()) {
                    authenticatedAndReady = true;
                }

                finishCallback.onFinish(authenticatedAndReady);
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        // Also requires the external user ID
        return super.isLoggedIn() && SyncPrefs.hasExternalUserId();
    }
}
