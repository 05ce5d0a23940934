package com.pritelor.core.view;

import com.pritelor.core.mvp.View2;

/**
 * Base of the screen views that presenters drive.
 */
public interface BaseView extends View2 {
}
