/*
 * Logs in through an external single-sign-on provider by reusing SyncLoginRequest with a different
 * body and direct reporting. A first login sends the external token with an sso_id of
 * provider:::device id. When a sync token already exists, it sends that token with the pair as
 * merge_ids. The request also switches userAgent to the database name. Results go straight to the
 * callback without a toast, alert or dialog, and the stored external credentials become an
 * ExternalSyncAccount next to the server token.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.account.AuthToken;
import com.pritelor.core.account.ExternalSyncAccount;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XomoAuthRequest extends SyncLoginRequest {

    private final String providerId;

    public static void login(final String providerId, final LoginCallback callback) {
        // Dispatches without the online check that SyncLoginRequest.login performs.
        RequestDispatcher.dispatch(new XomoAuthRequest(providerId, callback));
    }

    private XomoAuthRequest(final String providerId, final LoginCallback callback) {
        super(callback);
        this.providerId = providerId;

        // Only the first provider id is recorded; a later login with another provider keeps the
        // stored one. apply writes asynchronously.
        if (!SyncPrefs.getExternalPrefs().contains("external_provider_id")) {
            android.content.SharedPreferences p = SyncPrefs.getExternalPrefs().getPreferences();
            p.edit().putString("external_provider_id", providerId).apply();
        }
    }
    @Override
	protected void showResult(final boolean success, final String message, final int errorCode) {
		callback.onComplete(success, errorCode);
	}

	@Override
	protected Map<String, Object> buildPostValues() {
        final Map<String, Object> values = new HashMap<>();

		String externalToken = ProductBase.getInstance().getExternalToken();
        // Overwrites the inherited user agent, so later getUrl and processResponse calls use the
        // database name.
        userAgent = StorageManager.getDbName();
        String syncLoginForDB = SyncPrefs.getSyncToken(userAgent);

        // For example, provider "p1" and device id "d9" give "p1:::d9".
        String mergeIdKey = (String.format("%s:::%s", providerId, getDeviceId()));

		try {
            if (TextUtils.isEmpty(syncLoginForDB)) {
                values.put("sso_id", mergeIdKey);
                values.put("sso_token", externalToken);
                values.put("pid", userAgent);
                // With extra credentials, the body stops at the three SSO fields and no merge_ids
                // is sent.
                if (AttendeeApi.getInstance().hasExtraCredentials()) {
                    return values;
                }

                final String socialNetworkId = GlobalSettings.getInstance().getString("Sync_social_network_id", "");
                // merge_ids, with the social network id as both key and value, is sent only when
                // an id is stored and the merge-id config is on. usesMergeIds then makes the login
                // also publish identityAdded.
                if (TextUtils.isEmpty(socialNetworkId) || AppConfig.isSyncLoginUseMergeid() == false ) {
                    return values;
                } else {
                    final JSONObject mergeId = new JSONObject();
                    mergeId.put(socialNetworkId, socialNetworkId);
                    values.put("merge_ids", mergeId.toString());
                    usesMergeIds = true;
                }
            } else {
                // With an existing token, the request goes to add_identity and links the external
                // identity as merge_ids keyed by the sso id.
                values.put("token", syncLoginForDB);

                final JSONObject mergeId = new JSONObject();
                mergeId.put(mergeIdKey, externalToken);
                values.put("merge_ids", mergeId.toString());
                usesMergeIds = true;
            }
		} catch (final JSONException e) {
			Logger.error("XomoAuthRequest", "getPostValues", e);
		}

		return values;
	}

	protected String getDeviceId() {
        return ProductBase.getInstance().getExternalUserId();
	}

	@Override
	protected void notifyCallbackSuccess() {
		callback.onError();
	}

	@Override
    protected List<AuthToken> createAccountItems() {
        List<AuthToken> items = super.createAccountItems();

        // Missing external values fall back to empty strings and an expiry of 0.
        Preferences externalPrefs = SyncPrefs.getExternalPrefs();
        String userId = externalPrefs.getString("external_user_id", "");
        String token = externalPrefs.getString("external_token", "");
        String refreshToken = externalPrefs.getString("external_refresh_token", "");
        long expires = externalPrefs.getLong("external_token_expires", 0L);

        items.add(new ExternalSyncAccount(providerId, userId, token, refreshToken, expires));

        return items;
    }
}
