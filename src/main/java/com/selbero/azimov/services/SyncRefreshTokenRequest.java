/*
 * Exchanges the stored refresh and sync tokens for new credentials at the live authenticate
 * endpoint and reports the outcome to an AuthTokenCallback. The body carries both tokens and, when
 * a push component is present, the device token; the inherited headers add the current sync token.
 * A readable response is passed to SyncLoginRequest.processResponse and then reported as success.
 * Error text or unparseable data reports failure with code 0, and a failure flagged by the base
 * cycle reports failure with the result code.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.app.ProductBase;
import com.pritelor.push.PushComponents;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.listeners.AuthTokenCallback;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncRefreshTokenRequest extends AuthenticatedRequest {

    private AuthTokenCallback listener;

    public SyncRefreshTokenRequest(Context context, AuthTokenCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Builds and dispatches the request in one step; the outcome arrives through the listener.
     */
    public static void execute(Context context, AuthTokenCallback listener) {
        RequestDispatcher.dispatch(new SyncRefreshTokenRequest(context, listener));
    }

    @Override
    protected void onFinished(boolean success) {
        if (!success) {
            notifyListener(false, getResultCode());
        }
    }

    /**
     * With a null listener, every outcome goes unreported.
     */
    protected void notifyListener(boolean success, int errorCode) {
        if (listener != null) {
            listener.onFinish(success, errorCode);
        }
    }

    @Override
    protected Object getBody() throws IOException {
        // The device token is stored under the push store's channel id rather than under a fixed
        // name.
        Map<String, String> values = new HashMap<>(2);
        values.put("refresh", SyncPrefs.getRefreshToken(userAgent));
        values.put("token", SyncPrefs.getSyncToken(userAgent));
        PushComponents p = ProductBase.getInstance().getComponent(PushComponents.class);
        if (p != null) {
            String deviceToken = p.getStore().getAppKey();
            if (deviceToken != null) {
                values.put(p.getStore().getChannelId(), deviceToken);
            }
        }
        return values;
    }

    @Override
    public String getUrl() {
        return ApiEndpoint.live_authenticate.getUrl();
    }

    @Override
    protected void onResponse(HttpURLConnection conn) throws IOException {
        // When error text is present the response body is not read; the error is logged and
        // reported as failure instead.
        String errorText = getErrorText();
        if (TextUtils.isEmpty(errorText)) {
            String data = readResponse(conn);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // We can reuse the SyncLoginRequest processing code to
                // process this AT
                SyncLoginRequest loginRequest = new SyncLoginRequest(new SyncLoginRequest.LoginCallback() {
                    @Override
                    public void onComplete(boolean success, int resultCode) {

                    }

                    @Override
                    public void onError() {

                    }
                });

                loginRequest.processResponse(jsonObject, userAgent, conn);

                notifyListener(true, 0);

                return;
            } catch (JSONException e) {
                Logger.error("com.selbero.azimov.services.SyncRefreshTokenRequest", "onRead", e);
            }
        } else {
            // Logs the message member when the error text is a JSON object holding one, otherwise
            // the raw text.
            try {
                JSONObject jsonObject = new JSONObject(errorText);
                Logger.debug("com.selbero.azimov.services.SyncRefreshTokenRequest", "failed=" + jsonObject.getString("message"));
            } catch (JSONException e) {
                Logger.debug("com.selbero.azimov.services.SyncRefreshTokenRequest", "failed=" + errorText);
            }
        }
        notifyListener(false, 0);
    }
}
