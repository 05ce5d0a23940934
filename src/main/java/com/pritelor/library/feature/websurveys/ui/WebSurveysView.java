/*
 * Contract for the surveys screen: besides the result callbacks it inherits, it shows a login
 * state or an error state, each with an image, title, subtitle and button label.
 */
package com.pritelor.library.feature.websurveys.ui;

import android.graphics.drawable.Drawable;

import com.pritelor.core.mvp.ResultView;

import java.util.List;

public interface WebSurveysView extends ResultView<List<? extends WebSurveyListItem>> {

    void showLoginState(Drawable drawable, String title, String subtitle, String buttonTitle);

    void showErrorState(Drawable drawable, String title, String subtitle, String buttonTitle);

    final static class WebSurveysViewDefaults {

        /**
         * The default reaction to an error does nothing.
         */
        public static void onError(WebSurveysView self, Throwable error) {
        }
    }
}
