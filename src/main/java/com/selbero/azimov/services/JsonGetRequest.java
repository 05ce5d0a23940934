/*
 * Sends a GET request through the StringRequest machinery, reporting GET as its method and adding
 * a JSON Content-Type header after the inherited headers.
 */
package com.selbero.azimov.services;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

public class JsonGetRequest extends StringRequest {

    public JsonGetRequest(Context context, String urlString, StringRequest.StringCallback callback) {
        super(context, urlString, callback);
    }

    @Override
    public String getHttpMethod() {
        return BaseApiRequest.HttpMethod.GET.name();
    }

    @Override
    protected boolean addHeaders(HttpURLConnection conn) throws IOException {
        super.addHeaders(conn);
        // This is set after super.addHeaders, so it replaces any Content-Type value the parent set
        // on the connection.
        conn.setRequestProperty("Content-Type", "application/json");
        return false;
    }
}
