/*
 * Creates an HttpURLConnection for a given URL string.
 */
package com.selbero.azimov.services;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ConnectionFactory {
    HttpURLConnection getHttpURLConnection(String url) throws IOException;
}
