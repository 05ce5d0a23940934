/*
 * Backend side of the entry contract: a manager calls these methods to mirror each entry change.
 */
package com.pritelor.library.feature.crash;

/**
 * A crash reporting service (for example Sentry or HockeyApp) that attaches key/value entries to
 * the crash reports it sends.
 */
public interface CrashReporter {
    void addEntry(String key, Object value);

    void removeEntry(String key);
}
