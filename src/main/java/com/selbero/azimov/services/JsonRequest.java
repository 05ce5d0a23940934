/*
 * Base for requests that send JSON; Content-Type is set after the base headers, so it overrides
 * any value set there.
 */
package com.selbero.azimov.services;

import java.io.IOException;
import java.net.HttpURLConnection;

@Deprecated
public abstract class JsonRequest extends BaseApiRequest {

    @Override
    protected boolean addHeaders(HttpURLConnection hconn) throws
            IOException {
        super.addHeaders(hconn);
        hconn.setRequestProperty("Content-Type", "application/json");
        return false;
    }
}
