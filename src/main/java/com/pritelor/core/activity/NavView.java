package com.pritelor.core.activity;

import com.pritelor.core.mvp.MvpView;

/**
 * View interface for the nav presenter.
 */
public interface NavView extends MvpView {
    /**
     * Render properly.
     */
    void render(NavViewState displayState);
}
