/*
 * Ties a presenter's lifetime to the fragment: createPresenter runs once in onCreate and must not
 * return null, the presenter is attached to createView's result in onActivityCreated and detached
 * in onDestroyView. Since only the view is recreated, one presenter can be attached and detached
 * several times.
 */
package com.pritelor.core.fragment;

import android.os.Bundle;

import com.pritelor.core.mvp.Presenter;
import com.pritelor.core.mvp.MvpView;
import com.selbero.azimov.fragments.BaseFragment;

/**
 * Fragment that lets us work with MVP
 * In the basic implementation, the Fragment is the View
 */
public abstract class PresenterFragment<V extends MvpView, P extends Presenter<V>> extends BaseFragment {

    protected P presenter;

    protected abstract V createView();

    protected abstract P createPresenter();

    protected P getPresenter() {
        // Null only before onCreate has run, so calling this earlier throws
        // PresenterMissingException.
        if (presenter == null)
            throw new PresenterMissingException();
        return presenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new view object is created for every attach, after the fragment's view exists.
        presenter.attach(createView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Failing here stops the fragment during onCreate instead of at a later null dereference.
        if (presenter == null)
            throw new PresenterMissingException();
    }

    public static class PresenterMissingException extends RuntimeException {

        public PresenterMissingException() {
            super("Presenter not implemented");
        }
    }
}
