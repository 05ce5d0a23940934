package com.pritelor.core.activity;

import com.pritelor.core.mvp.View2;

/**
 * View interface for the nav presenter.
 */
public interface NavView extends View2 {
    /**
     * Render properly.
     */
    void render(NavViewState displayState);
}
