/*
 * Unboxing the flag throws NullPointerException on null, so test it with Boolean.TRUE.equals.
 */
package com.selbero.azimov.interfaces;

/**
 * Callback for a piece of work that completes once, reporting whether it succeeded.
 * The flag is boxed: some callers report {@code null} when there is no outcome to give.
 */
public interface FinishCallback {
    void onFinish(Boolean success);
}
