/*
 * Entry manager that also accepts reporters to forward entries to.
 */
package com.pritelor.library.feature.crash;

/**
 * Hands the crash report entries on to every registered crash reporter.
 */
public interface CrashManager extends CrashReportManager {
    void addHandler(CrashReporter reporter);
}
