package com.selbero.azimov.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.listeners.AuthTokenCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Api request that supplies the auth token for post requests and automatically
 * refreshes the auth token on an unauthorized response before continuing with
 * the original request.
 */
public class EbApiRequest extends ApiRequest {

    /**
     * Track the ongoing request to refresh the auth token
     */
    private static AtomicBoolean refreshing = new AtomicBoolean();

    /**
     * Track the time when a token was last refreshed
     */
    private static long lastTokenTime;

    /**
     * Track last used token
     */
    private static String lastToken;

    /**
     * Pending queries that need retrying after auth token is refreshed
     */
    private static ConcurrentLinkedQueue<Runnable> pendingRetries = new ConcurrentLinkedQueue<>();

    /**
     * The current api endpoint
     */
    private ApiEndpoint endpoint;

    /**
     * If true, the external auth token will be added to the outgoing request
     */
    private boolean useAuthToken;

    /**
     * Current token, used for resubmit after refresh request
     */
    private String token;

    /**
     * Dedicated counter for sending the current request - set to zero
     * on token refresh
     */
    private int authRetries = 0;

    /**
     * Total counter for all requests triggered (including retries)
     */
    private int requestCount = 0;

    /**
     * Last request time
     */
    private long lastRequestTime = 0;

    /**
     * When true, getUrl adds a role parameter; ensureParams turns it on.
     */
    private boolean role = false;

    /**
     * Hidden default constructor
     * @param context context to hold for send operations
     * @param endpoint the endpoint to query
     */
    protected EbApiRequest(Context context, ApiEndpoint endpoint) {
        super(context, endpoint.getUrl());
        this.endpoint = endpoint;
    }

    /**
     * Fetches an api request instance for fetching and sending data by using the global context
     * @param endpoint the endpoint to query
     */
    public static EbApiRequest create(ApiEndpoint endpoint) {
        Context context = Controller.getContext();
        return new EbApiRequest(context, endpoint);
    }

    private String signUrl(String unsignedUrl) {
        String url = unsignedUrl;
        if (endpoint.isSecure() && ApiAuth.hasHmacKey()) {
            String id = UUID.randomUUID().toString();
            // A random id is added to every signed url, so two identical requests still produce
            // different signatures.
            url += (!url.contains("?") ? "?" : "&") + "id=" + id;
            if (method == BaseApiRequest.HttpMethod.POST) {
                Object body = buildPostBody();
                long len = 0;
                if (body instanceof String) {
                    len = ((String) body).length();
                } else {
                    // sum up the multipart body size
                    Map<String, Object> formParams = (Map<String, Object>) body;
                    byte[] postBody;
                    for (Map.Entry<String, Object> entry : formParams.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        try {
                            if (value instanceof String) {
                                postBody = buildFieldPart(key, (String) value);
                                len += postBody.length;
                            } else if (value instanceof Bitmap) {
                                // write file data
                                postBody = buildBitmapPart(key, (Bitmap) value);
                                len += postBody.length;
                            }
                        } catch (UnsupportedEncodingException e) {
                            // skip element
                            Logger.error(
                                    "com.selbero.azimov.services.EbApiRequest",
                                    "getStringMultipartBytes",
                                    e);
                        } catch (IOException e) {
                            // skip element
                            Logger.error(
                                    "com.selbero.azimov.services.EbApiRequest",
                                    "getBitmapMultipartBytes",
                                    e);
                        }
                    }

                    // Adds the closing multipart boundary to the length: two dashes, the
                    // ten-character boundary, two dashes and CRLF, 16 characters in total.
                    len += "--".length();
                    len += "**********".length();
                    len += "--".length();
                    len += "\r\n".length();
                }

                // "&" is safe here because an "id" query parameter was added just above.
                url += "&cl=" + len;
            }

            try {
                URL parsedUrl = new URL(url);
                // Only the path and query are signed, not the host.
                String signedRequest = ApiAuth.signRequest(parsedUrl.getFile());
                url += "&auth=" + signedRequest;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Avoid endless retries when retrying after send failure
     *
     * @return true if the last request is older than five minutes
     */
    private boolean isThrottled() {
        // Despite its name, this returns true once more than five minutes (300000 ms) have passed
        // since the last send, which lets send() skip the attempt cap.
        if ((System.currentTimeMillis() - lastRequestTime) > 300000L) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Retry in case there is an ongoing auth refresh request
     */
    private synchronized void  retryAfterRefresh() {
        boolean expired = isTokenExpired();
        // While another request is already refreshing the token, this one waits in the queue and
        // is sent again when that refresh finishes.
        if (refreshing.get() && !expired) {
            // add to pending queue
            pendingRetries.add(() -> send());
        } else {
            // An expired token always allows another refresh, even after the retry limit is
            // reached. Past the limit with a fresh token, the request finishes as failed.
            if (authRetries < AppConfig.getApiMaxAttempts() || expired) {
                authRetries++;

                // Refreshes only when this request used a token other than the last one refreshed,
                // or when two minutes have passed; otherwise a token that was already refreshed is
                // just retried.
                if ((token != null && !token.equals(lastToken)) || expired) {
                    refreshing.set(true);
                    lastTokenTime = System.currentTimeMillis();
                    lastToken = token;

                    // Refresh auth token
                    refreshAuthToken();
                } else {
                    send();
                }
            } else {
                super.onFinished(false);
            }
        }
    }

    private boolean isTokenExpired() {
        return (System.currentTimeMillis() - lastTokenTime) > TimeUnit.MINUTES.toMillis(2);
    }

    /**
     * Refresh auth token and continuing with the original request
     */
    private synchronized void refreshAuthToken() {
        SyncRefreshTokenRequest.execute(context, new AuthTokenCallback() {
            @Override
            public void onFinish(boolean success, int errorCode) {
                refreshing.set(false);

                // Queued requests are released before this request resends, whether or not the
                // refresh succeeded.
                while (pendingRetries.size() > 0) {
                    Runnable r = pendingRetries.poll();
                    r.run();
                }

                if (success) {
                    authRetries = 0;
                    // reset post body so the request gets rebuilt
                    builtPostBody = null;
                    send();
                } else {
                    // A 401 from the refresh means the saved sync token is no longer valid: it is
                    // cleared and a new login is tried. If that login fails, the user is logged
                    // out.
                    if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // clear the token and try to get a new one
                        SyncPrefs.clearSyncToken(userAgent);
                        AttendeeApi api = AttendeeApi.getInstance();
                        api.finishFalse(new FinishCallback() {
                            @Override
                            public void onFinish(Boolean success) {
                                if (success != null && success.booleanValue()) {
                                    authRetries = 0;
                                    send();
                                } else {
                                    AttendeeApi.getInstance().onAfterLogout();
                                    EbApiRequest.super.onFinished(false);
                                }
                            }
                        }, true);
                    } else {
                        // prepare to retry
                        lastToken = null;

                        EbApiRequest.super.onFinished(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onFinished(boolean success) {
        // Only a 401 on an endpoint that needs the auth token goes into the refresh path; every
        // other result finishes normally.
        if (needsAuthToken() && !success && getResultCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            retryAfterRefresh();
        } else {
            super.onFinished(success);
        }
    }

    @Override
    protected boolean addHeaders(HttpURLConnection urlConnection) throws IOException {
        super.addHeaders(urlConnection);
        return false;
    }

    /**
     * Explicitly set if given request should use the external token
     *
     * @param use if true the external token is added to the request params
     */
    public EbApiRequest setUseAuthToken(boolean use) {
        this.useAuthToken = use;
        return this;
    }

    /**
     * Build the url for querying the remote resource.
     *
     * @return url string to the requested resource
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (method == BaseApiRequest.HttpMethod.POST && needsAuthToken()) {
            // append token to the url
            url += (!url.contains("?") ? "?" : "&") + "token=" + SyncPrefs.getSyncToken(this.userAgent);
        }

        if (role) {
            String role = SyncPrefs.getUserGameRole();
            if (TextUtils.isEmpty(role)) {
                // fetch default user role
                List<String> roles = SyncPrefs.getUserRoles();
                // A default role is used only when the user has exactly one role; with several
                // roles and none chosen, no role parameter is added.
                if (roles.size() == 1) {
                    role = roles.get(0);
                }
            }

            if (!TextUtils.isEmpty(role)) {
                try {
                    role = URLEncoder.encode(role, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    // UTF-8 oddly not found
                }
                url += (!url.contains("?") ? "?" : "&") + "role=" + role;
            }
        }

        // sign the request
        return signUrl(url);
    }

    @Override
    public void send() {
        // count requests
        if (requestCount >= AppConfig.getApiMaxAttempts() && !isThrottled()) {
            super.onFinished(false);
        } else {
            lastRequestTime = System.currentTimeMillis();
            requestCount++;

            if (needsAuthToken()) {
                // With no sync token stored, a login is tried first, and the request is resent
                // only if it succeeds.
                if (TextUtils.isEmpty(SyncPrefs.getSyncToken(this.userAgent))) {
                    // try to get the key
                    AttendeeApi api = AttendeeApi.getInstance();
                    api.finishFalse(new FinishCallback() {
                        @Override
                        public void onFinish(Boolean success) {
                            if (success != null && success.booleanValue()) {
                                authRetries = 0;
                                send();
                            } else {
                                EbApiRequest.super.onFinished(false);
                            }
                        }
                    }, true);
                    return;
                }
            }

            super.send();
        }
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = super.buildParams();

        if (needsAuthToken()) {
            // Keeps the token used for this request so that retryAfterRefresh can tell if it has
            // already been refreshed.
            token = SyncPrefs.getSyncToken(this.userAgent);
            params.put("token", token);
        }

        if (useAuthToken) {
            // add the auth token
            params.put("auth_token", ProductBase.getInstance().getExternalToken());
        }

        return params;
    }

    public EbApiRequest ensureParams() {
        this.role = true;
        return this;
    }
    /**
     * Check if the endpoint needs the auth token
     */
    protected boolean needsAuthToken() {
        return this.endpoint.needsAuthToken();
    }
}
