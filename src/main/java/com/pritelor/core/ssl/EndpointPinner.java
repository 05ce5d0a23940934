/*
 * Contract for attaching an endpoint's certificate pins to a connection before use; failure is
 * reported as a GeneralSecurityException.
 */
package com.pritelor.core.ssl;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

/**
 * Applies the SSL pins for an endpoint to a connection before it connects.
 */
public interface EndpointPinner {
    void pinEndpoint(HttpURLConnection connection, Uri uri) throws GeneralSecurityException;
}
