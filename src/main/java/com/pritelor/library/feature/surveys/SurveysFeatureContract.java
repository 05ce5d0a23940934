/*
 * Screen spec that also exposes the surveys texts for the empty, error and submit states.
 */
package com.pritelor.library.feature.surveys;

import com.pritelor.screen.ScreenSpec;

public interface SurveysFeatureContract extends ScreenSpec {
    SurveysSemanticsContract getSurveysSemantics();
}
