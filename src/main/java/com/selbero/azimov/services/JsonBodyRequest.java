/*
 * Text download request that marks its body as JSON; execute() hands it to RequestDispatcher.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.EventCallback;

import java.io.IOException;
import java.net.HttpURLConnection;

@Deprecated
public class JsonBodyRequest extends StringDownloader {

    public JsonBodyRequest(String url, EventCallback cb) {
        super(url, cb);
    }

    @Override
    protected boolean addHeaders(HttpURLConnection connection) throws IOException {
        // Set before the base headers, so a Content-Type set by the base replaces this one.
        connection.setRequestProperty("Content-Type", "application/json");
        return super.addHeaders(connection);
    }

    public void execute() {
        RequestDispatcher.dispatch(this);
    }
}
