/*
 * Stores entries under a lock and forwards each change to the reporters as a task on the given
 * executor, so callers never run reporter code themselves.
 */
package com.pritelor.library.feature.crash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Keeps the current entries and passes every change to the reporters on the executor. A reporter
 * added later first receives the entries set so far.
 */
public class DefaultCrashManager implements CrashManager {
    private final Executor executor;
    private final List<CrashReporter> reporters = new CopyOnWriteArrayList<>();
    private final Map<String, Object> entries = new HashMap<>();

    public DefaultCrashManager(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void addHandler(CrashReporter reporter) {
        final Map<String, Object> current;
        // The reporter is added and the entries are copied under the same lock that addEntry
        // takes. An entry set at the same moment is therefore either in this copy or sent by
        // addEntry's task after the reporter is listed. It may arrive twice, but it is not lost.
        synchronized (entries) {
            reporters.add(reporter);
            current = new HashMap<>(entries);
        }
        executor.execute(() -> {
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                reporter.addEntry(entry.getKey(), entry.getValue());
            }
        });
    }

    @Override
    public void addEntry(String key, Object value) {
        synchronized (entries) {
            entries.put(key, value);
        }
        // Reporters see changes in the order the executor runs these tasks, which an executor with
        // several threads may not keep.
        executor.execute(() -> {
            for (CrashReporter reporter : reporters) {
                reporter.addEntry(key, value);
            }
        });
    }

    @Override
    public void removeEntry(String key) {
        synchronized (entries) {
            entries.remove(key);
        }
        executor.execute(() -> {
            for (CrashReporter reporter : reporters) {
                reporter.removeEntry(key);
            }
        });
    }
}
