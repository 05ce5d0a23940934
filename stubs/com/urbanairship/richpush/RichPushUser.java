/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.richpush;

/**
 * The message center user. The stand-in has no user: id and password are null.
 */
public class RichPushUser {

    public String getId() {
        return null;
    }

    public String getPassword() {
        return null;
    }
}
