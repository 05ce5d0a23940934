/*
 * Single-method callback; success is a boxed Boolean, so it can be null.
 */
package com.selbero.azimov.callbacks;

/**
 * Callback for a sync step, reporting success and, on failure, an optional message.
 */
public interface SyncResultCallback {
    void onResult(Boolean success, String message);
}
