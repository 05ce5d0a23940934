/*
 * Decides whether and when the seats request goes out, then supplies its pieces. start() checks
 * the sync token and the connection only when live authentication is enabled, refreshes an expired
 * token before dispatching, and otherwise dispatches at once. The session's object id goes in the
 * JSON body, the answer's seats value is kept in a field, and onFinished hands it to the
 * JsonCallback, null on failure.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.HomeActivity;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.listeners.AuthTokenCallback;
import com.selbero.azimov.util.ApiAuth;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts JSON to the seats endpoint ({"object_id"} of the session; the answer {"seats":N}), refreshing
 * an expired sync token first.
 */
public class SeatsRequest extends BaseApiRequest {

	/**
	 * Receives the free seat count, or null when the request failed, the answer could not be read
	 * or the token refresh failed.
	 */
	public static interface JsonCallback {
		public void onResult(final Integer status);
	}
	
	protected Activity activity;
	protected String objectId;
	protected SeatsRequest.JsonCallback callback;
	/**
	 * Null until onResponse parses an answer, and also null when the answer lacks an integer seats
	 * value.
	 */
	protected Integer seats;
	
	public SeatsRequest(Activity activity, String url, SeatsRequest.JsonCallback callback) {
		this.activity = activity;
		this.objectId = url;
		this.callback = callback;
	}
	
	@Override
	protected void onFinished(final boolean success) {
		// The free seats read from the answer, or null on failure.
		this.callback.onResult(success ? seats : null);
	}

	@Override
	protected Object getBody() {
		// JSONObject.quote escapes and wraps the id, so an id abc gives {"object_id":"abc"} and
		// quotes inside the id cannot break the JSON.
		return "{\"object_id\":" + JSONObject.quote(objectId) + "}";
	}

	@Override
	protected void onResponse(HttpURLConnection connection) throws IOException {
		try {
			// getInt throws JSONException when seats is missing or not a number; that case and a
			// body that is not JSON both leave seats null, which the callback then receives.
			seats = new JSONObject(readResponse(connection)).getInt("seats");
		} catch (JSONException e) {
			seats = null;
		}
	}
	
	@Override
	protected boolean addHeaders(HttpURLConnection connection) throws IOException {
		super.addHeaders(connection);
		connection.setRequestProperty("Accept", "application/json");
		connection.setRequestProperty("Content-Type", "application/json");
		// The parent's result is discarded and false is always returned.
		return false;
	}

	@Override
	public String getUrl() {
		// The URL passed to the constructor is the session, sent in the body.
		return ApiEndpoints.seatsUrl();
	}
	
	public void start() {
		// With live authentication disabled, none of the token checks run and the request is
		// dispatched straight away at the end.
		if (ApiEndpoint.live_authenticate.isEnabled()) {
		    // check if we have a sync token
            if (!SyncPrefs.hasSyncToken()) {
                // no sync token, if app requires authentication, bail out
                if (AppConfig.isAuthorizeMandatory() && ApiAuth.requireInternet()) {
                    // Sends the user to HomeActivity only when authorization is mandatory and
                    // ApiAuth.requireInternet() holds; either way the method returns.
                    this.activity.startActivity(new Intent(this.activity, HomeActivity.class));
                }

                // Without a token or a connection the request is dropped silently, with no
                // callback.
                return;
            }

            // offline - nothing to do
            if (!ApiAuth.isOnline()) {
                return;
            }

            // make a request to see if our access token is valid
            final long expiresAt = SyncPrefs.getSyncTokenExpiresDefault(this.activity);
            final long currentTime = System.currentTimeMillis();
            if (currentTime > expiresAt) {
                // expire in past - try to refresh
                SyncRefreshTokenRequest.execute(this.activity, new AuthTokenCallback() {

                    @Override
                    public void onFinish(final boolean success, final int code) {
                        // Once the activity is gone or finishing, the result is dropped and the
                        // callback is never called.
                        if (SeatsRequest.this.activity == null || SeatsRequest.this.activity.isFinishing()) {
                            return;
                        }

                        // The outcome is handled on the UI thread, so the dispatch, the activity
                        // start and the callback all run there.
                        SeatsRequest.this.activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (success) {
                                	RequestDispatcher.dispatch(SeatsRequest.this);
                                } else {
                                    // Unlike DocumentService, a 401 redirect here does not also
                                    // call the callback.
                                    if (code == 401 && AppConfig.isAuthorizeMandatory()) {
                                        SeatsRequest.this.activity.startActivity(new Intent(SeatsRequest.this.activity, HomeActivity.class));
                                    } else {
                                    	SeatsRequest.this.callback.onResult(null);
                                    }
                                }
                            }

                        });
                    }

                });

                // Without this return the request would also be dispatched below with the expired
                // token, before the refresh finished.
                return;
            }
		}
			
		// Reached when live authentication is off, or when a token exists, the device is online
		// and the token has not expired.
		RequestDispatcher.dispatch(this);
	}
	
}
