/*
 * Marker interface for presenter-driven views; it declares no methods.
 */
package com.pritelor.core.mvp;

public interface MvpView {
}
