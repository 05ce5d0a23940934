package com.pritelor.core.presenter;

import com.pritelor.core.mvp.Presenter;
import com.pritelor.core.mvp.MvpView;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to the currently attached view, so {@link #getView()} may return null.
 */
public abstract class WeakViewPresenter<V extends MvpView> implements Presenter<V> {

    private WeakReference<V> viewRef;

    @Override
    public void attach(final V view) {
        // Attaching replaces any earlier view; only the newest one is held.
        viewRef = new WeakReference<>(view);
    }

    /**
     * Returns the attached view, or null if none is attached or it has been collected.
     */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void detach() {
        if (viewRef != null) {
            // Clearing before dropping the field means nothing else holding this reference can
            // reach the old view.
            viewRef.clear();
            viewRef = null;
        }
    }

}
