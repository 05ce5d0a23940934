/*
 * Fetches text through JsonBodyRequest, sending the sync token both as an Authorization-Token
 * header and as a token query parameter. execute reports failure to listener.onStringReady when
 * there is no token or no connection. Otherwise it passes the request to RequestDispatcher, first
 * refreshing an expired token through SyncRefreshTokenRequest.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.HomeActivity;
import com.selbero.azimov.listeners.AuthTokenCallback;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Downloads strings from a remote endpoint, sending the sync token
 * with the request.
 */
@Deprecated
public class TokenStringDownloader extends JsonBodyRequest {

    /**
     * Used to read the token expiry, run the refresh and start HomeActivity. It is held for the
     * whole life of the request.
     */
    protected Context context;

    public TokenStringDownloader(final Context context, final String url, final EventCallback callback) {
        super(url, callback);
        this.context = context;
    }

    /**
     * Hands this request to the dispatcher
     */
    private void retryRequest() {
        RequestDispatcher.dispatch(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean addHeaders(final HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Authorization-Token", SyncPrefs.getSyncToken(userAgent));
        return super.addHeaders(connection);
    }

    /**
     * Returns the URL with the authentication token appended as a query parameter
     */
    @Override
    public String getUrl() {
        // The separator depends on whether a query already exists: "/list?page=2" becomes
        // "/list?page=2&token=…" and "/list" becomes "/list?token=…".
        return requestUrl + (requestUrl.contains("?") ? "&" : "?") + "token=" + SyncPrefs.getSyncToken(userAgent);
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(SyncPrefs.getSyncToken(userAgent))) {
            Logger.error("XomoApiStringDownloaderWithAuth", "No Token available");
            listener.onStringReady(false, null, true);
        } else if (!ApiAuth.isOnline()) {
            Logger.error("XomoApiStringDownloaderWithAuth", "No Internet connection");
            listener.onStringReady(false, null, true);
        } else {
            long expires = SyncPrefs.getSyncTokenExpiresDefault(context);

            // The token counts as expired only once the current time in milliseconds is past the
            // stored expiry. A successful refresh sends this same request again.
            if (System.currentTimeMillis() > expires) {
                SyncRefreshTokenRequest.execute(context, new AuthTokenCallback() {
                    @Override
                    public void onFinish(final boolean success, final int responseCode) {
                        if (success) {
                            retryRequest();
                        } else if (responseCode == 401 && AppConfig.isAuthorizeMandatory()) {
                            context.startActivity(new Intent(context, HomeActivity.class));
                        } else {
                            Logger.error("XomoApiStringDownloaderWithAuth", "Error when refreshing Token");
                            listener.onStringReady(false, null, true);
                        }
                    }
                });
            } else {
                retryRequest();
            }
        }
    }
}
