/*
 * Fetches requestUrl as text and reports through an optional StringCallback. The callback gets
 * onResult(null) when there is no connection or the body is null. Otherwise it gets
 * onResultWithKey with the body and the request URL. context is set only by the three-argument
 * constructor and is otherwise null.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StringRequest extends BaseApiRequest {
    protected Context context;
    protected String requestUrl;
    protected StringCallback callback;

    public StringRequest(final Context context, final String url, final StringCallback cb) {
        this.context = context;
        this.requestUrl = url;
        this.callback = cb;
    }

    public StringRequest(final String url, final StringCallback cb) {
        this.requestUrl = url;
        this.callback = cb;
    }

    @Override
    protected void onFinished(boolean isConnectionAvailable) {
        // Only the no-connection case is reported here; a response that arrives is reported from
        // onResponse.
        if (!isConnectionAvailable) {
            Logger.debug("StringRequest", "No network connection");
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    @Override
    protected boolean addHeaders(final HttpURLConnection conn) throws IOException {
        // Parent headers are still added, but their result is ignored and false is always
        // returned.
        super.addHeaders(conn);
        return false;
    }

    @Override
    public String getUrl() {
        return this.requestUrl;
    }

    @Override
    protected void onResponse(HttpURLConnection conn) throws IOException {
        String body = readResponse(conn);
        if (callback != null) {
            if (body == null) {
                callback.onResult(null);
            } else {
                // The request URL is passed as the key so that one callback shared by several
                // requests can tell their results apart.
                callback.onResultWithKey(body, this.requestUrl);
            }
        }

    }


    public interface StringCallback {

        public void onResult(String result);
        
        public void onResultWithKey(String result, String key);
    }
}
