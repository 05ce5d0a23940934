package com.pritelor.core.view;

import com.pritelor.core.mvp.MvpView;

/**
 * Base of the screen views that presenters drive.
 */
public interface BaseView extends MvpView {
}
