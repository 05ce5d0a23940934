/*
 * Holds bus event classes; the private constructor prevents instances, and the event itself
 * carries no fields.
 */
package com.selbero.azimov.navigation;

/**
 * Bus events about navigation data.
 */
public final class Events {

    private Events() {
    }

    /** Asks for the event database to be checked for an update (posted by DatabaseManager). */
    public static class OnDownloadUpdateRequested {
    }
}
