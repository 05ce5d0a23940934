package com.pritelor.library.feature.surveys.view.model;

/**
 * A row of the survey screen: a survey header, a question or a submit button.
 */
public interface SurveyItem {
}
