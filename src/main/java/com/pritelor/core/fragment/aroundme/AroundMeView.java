/*
 * Result callbacks for the around-me screen, carrying an AroundMeResult.
 */
package com.pritelor.core.fragment.aroundme;

import com.pritelor.core.mvp.ResultView;

public interface AroundMeView extends ResultView<AroundMeResult> {
}
