/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.util;

import android.net.Uri;

/**
 * Uri helpers.
 */
public class UriUtils {

    /**
     * @return the parsed uri, or null for null.
     */
    public static Uri parse(String value) {
        return value == null ? null : Uri.parse(value);
    }
}
