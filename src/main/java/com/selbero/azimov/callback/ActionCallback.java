/*
 * One-method interface, so a lambda can implement it; the boxed Boolean can carry null.
 */
package com.selbero.azimov.callback;

/**
 * Callback for an action that completes once with a success flag and a result.
 *
 * @param <T> the result type
 */
public interface ActionCallback<T> {
    void onResult(Boolean success, T result);
}
