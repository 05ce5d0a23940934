/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.push;

/**
 * The named user of the device. The stand-in only keeps the id in memory.
 */
public class NamedUser {

    private String id;

    public synchronized String getId() {
        return id;
    }

    public synchronized void setId(String id) {
        this.id = id;
    }
}
