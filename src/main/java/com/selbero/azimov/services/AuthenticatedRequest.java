/*
 * Adds an Authorization-Token header, read from SyncPrefs for the request's userAgent, after the
 * JSON request headers, so it replaces any same-named header set earlier.
 */
package com.selbero.azimov.services;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

@Deprecated
public abstract class AuthenticatedRequest extends JsonRequest {

    protected final Context context;

    protected AuthenticatedRequest(Context context) {
        this.context = context;
    }

    @Override
    protected boolean addHeaders(HttpURLConnection hconn) throws IOException {
        super.addHeaders(hconn);
        hconn.setRequestProperty("Authorization-Token", SyncPrefs.getSyncToken(userAgent));
        return false;
    }
}
