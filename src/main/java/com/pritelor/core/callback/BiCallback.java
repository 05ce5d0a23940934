package com.pritelor.core.callback;

/**
 * Two-typed callback
 *
 *
 * @param <A> [A] Generic Type A
 * @param <T> [T] Generic Type B
 */
public interface BiCallback<A, T> {
    /**
     * The first value tells whether the call worked; the second carries its payload.
     */
    void onResult(A successful, T result);
}
