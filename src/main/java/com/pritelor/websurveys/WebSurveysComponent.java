/*
 * Declares what the surveys screen needs: a survey data source and the settings-backed strings.
 * Static providers create the fragment, reuse the shared menu row factory and build a new
 * WebSurveyStrings.
 */
package com.pritelor.websurveys;

import androidx.fragment.app.Fragment;

import com.pritelor.core.drawer.header.DrawerMenuViewHolderFactory;
import com.pritelor.core.drawer.header.MenuRowViewHolder;
import com.pritelor.screen.ScreenSpec;
import com.pritelor.websurveys.model.WebSurveyDataSource;
import com.pritelor.library.feature.websurveys.ui.WebSurveysFragment;

public interface WebSurveysComponent extends ScreenSpec {

    /**
     * Shared singleton holder that has no members of its own.
     */
    WebSurveysCompanion companion = WebSurveysCompanion.INSTANCE;

    WebSurveyDataSource getSurveyRepository();

    WebSurveyStrings getPresenterDependency();

    final static class WebSurveysCompanion {
        private WebSurveysCompanion() {

        }

        static final WebSurveysCompanion INSTANCE = new WebSurveysCompanion();
    }

    final class WebSurveysModule {

        /**
         * Ignores the component and returns a new fragment on each call.
         */
        public static Fragment provideView(WebSurveysComponent webSurveysComponent) {
            return new WebSurveysFragment();
        }

        public static DrawerMenuViewHolderFactory provideDrawerMenuFactory(WebSurveysComponent component) {
            return MenuRowViewHolder.factory;
        }

        public static WebSurveyStrings provideStrings(WebSurveysComponent component) {
            return new WebSurveyStrings();
        }
    }
}
