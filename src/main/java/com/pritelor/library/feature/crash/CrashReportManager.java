/*
 * Adds or removes one named entry that goes with the app's crash reports.
 */
package com.pritelor.library.feature.crash;

/**
 * Sets the key/value entries that go with every crash report of the app.
 */
public interface CrashReportManager {
    void addEntry(String key, Object value);

    void removeEntry(String key);
}
