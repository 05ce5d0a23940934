package com.selbero.azimov.interfaces;

/**
 * Decides whether and when a requested settings change may run (e.g. after asking the user).
 */
public interface ChangeGate {
    /**
     * @param enabled the value the change sets
     * @param action  the change; the gate runs it when the change is allowed
     */
    void requestChange(boolean enabled, Runnable action);
}
