/*
 * Builds login POST values from the social network id stored under "Sync_social_network_id". The
 * id is signed with HMAC-SHA256 keyed by the auth_sso_secret string resource. Without a saved sync
 * token for userAgent, it sends sso_id, sso_token and pid. With a token, it sends that token plus
 * a merge_ids JSON that maps the id to its signature, and sets usesMergeIds. createAccountItems
 * also adds a ProviderToken when the stored id has the form "provider:::value".
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.core.account.AuthToken;
import com.pritelor.core.account.ProviderToken;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login request authenticated with the stored social network id, signed with the SSO secret
 */
public class SocialNetworkAuthRequest extends SyncLoginRequest {

    private SocialNetworkAuthRequest(final LoginCallback callback) {
        super(callback);
    }

    /**
     * The constructor is private, so this is the only way to start the request: a new instance is
     * created and handed to RequestDispatcher.
     */
    public static void authorize(final SyncLoginRequest.LoginCallback callback) {
        RequestDispatcher.dispatch(new SocialNetworkAuthRequest(callback));
    }

    /**
     * The server message is dropped; only the success flag and the status reach the callback.
     */
    @Override
    protected void showResult(final boolean success, final String message, final int status) {
        callback.onComplete(success, status);
    }

    @Override
    protected Map<String, Object> buildPostValues() {
        final Map<String, Object> postValues = new HashMap<>(4);
        String auth = GlobalSettings.getInstance().getString("Sync_social_network_id", "");

        String sso_secret = Controller.getContext().getString(R.string.auth_sso_secret);
        String encodedToken = null;
        if (TextUtils.isEmpty(sso_secret)) {
            Logger.debug("SocialNetworkAuthRequest", "getPostValues: sso_token_encryption_secret is empty!!");
            return postValues;
        }
        try {
            encodedToken = HashUtils.hmacString(sso_secret, auth, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Logger.debug("SocialNetworkAuthRequest", "getPostValues: Exception: " + e.getMessage());
        }

        if (Util.isNotBlank(encodedToken)) {

            // userAgent serves both as the key for the saved sync token and as the "pid" value.
            String token = SyncPrefs.getSyncToken(userAgent);
            if (TextUtils.isEmpty(token)) {
                postValues.put("sso_id", auth);
                postValues.put("sso_token", encodedToken);
                postValues.put("pid", userAgent);
            } else {
                postValues.put("token", token);
                try {
                    JSONObject object = new JSONObject();
                    object.put(auth, encodedToken);
                    // The mapping is sent as a JSON string, for example {"<id>":"<signature>"}.
                    postValues.put("merge_ids", object.toString());
                    usesMergeIds = true;
                } catch (JSONException e) {
                    Logger.error("SocialNetworkAuthRequest", "getPostValues", e);
                }
            }
        }

        return postValues;
    }

    @Override
    protected void notifyCallbackSuccess() {
        callback.onError();
    }

    @Override
    protected List<AuthToken> createAccountItems() {
        List<AuthToken> accountItems = super.createAccountItems();
        String auth = GlobalSettings.getInstance().getString("Sync_social_network_id", "");
        if (Util.isNotBlank(auth) && auth.contains(":::")) {
            String[] values = auth.split(":::");
            if (values.length == 2) {
                accountItems.add(new ProviderToken(values[0], values[1]));
            }
        }
        return accountItems;
    }


}
