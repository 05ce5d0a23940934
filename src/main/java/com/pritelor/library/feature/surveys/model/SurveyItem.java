/*
 * Common view of every survey entry: just an id and a title.
 */
package com.pritelor.library.feature.surveys.model;

/**
 * An entry of a stored survey, as read from the survey_item table.
 */
public interface SurveyItem {
    String getId();

    String getTitle();
}
