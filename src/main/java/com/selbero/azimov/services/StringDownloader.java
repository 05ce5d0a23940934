/*
 * Fetches requestUrl as text through BaseApiRequest, asking for gzip encoding. onResponse keeps
 * the body that readResponse returns, and onFinished passes either that body or the error text to
 * the optional EventCallback. Without a listener, the body stays available through
 * getResponseBody().
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StringDownloader extends BaseApiRequest {
    private String body;
    protected String requestUrl;
    protected EventCallback listener;

    public StringDownloader(final String url) {
        this.requestUrl = url;
    }

    public StringDownloader(final String url, final EventCallback listener) {
        this.requestUrl = url;
        this.listener = listener;
    }

    @Override
    protected void onFinished(boolean isConnectionAvailable) {
        if (listener != null) {
            // When no connection was available, the error text is passed in place of the body; the
            // third argument is always true.
            String bodyOrError = isConnectionAvailable ? getResponseBody() : getErrorText();
            listener.onStringReady(isConnectionAvailable, bodyOrError, true);
            Logger.debugFeature("StringDownloader", "onFinish()=" + bodyOrError);
        }
    }

    @Override
    protected boolean addHeaders(final HttpURLConnection conn) throws IOException {
        // The gzip header is set before the parent adds its headers, and the parent's result is
        // returned unchanged.
        conn.setRequestProperty("Accept-Encoding", "gzip");
        return super.addHeaders(conn);
    }

    @Override
    public String getUrl() {
        return requestUrl;
    }

    @Override
    public void onResponse(HttpURLConnection conn) throws IOException {
        body = readResponse(conn);
    }

    public String getResponseBody() {
        return body;
    }

}
