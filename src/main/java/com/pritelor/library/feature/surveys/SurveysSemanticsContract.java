/*
 * Declares one getter for each surveys screen text: the login empty state, the plain empty state,
 * the error state, the submit button before and after submitting, and the details row.
 */
package com.pritelor.library.feature.surveys;

/**
 * Texts of the surveys screens (empty, error and login states, submit button, details row); each
 * can be overridden by a SEMANTICS_ setting.
 */
public interface SurveysSemanticsContract {
    String getEmptyViewLoginTitle();

    String getEmptyViewLoginSubtitle();

    String getEmptyViewLoginCallToAction();

    String getEmptyViewTitle();

    String getEmptyViewSubtitle();

    String getErrorViewTitle();

    String getErrorViewSubtitle();

    String getSubmitButtonTitle();

    String getSubmittedButtonTitle();

    String getDetailsSectionTitle();

    String getDetailsSectionSubtitle();
}
