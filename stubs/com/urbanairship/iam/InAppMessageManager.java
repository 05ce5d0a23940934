/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.iam;

/**
 * In-app messages. The stand-in shows none; it only keeps the enabled flag.
 */
public class InAppMessageManager {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
