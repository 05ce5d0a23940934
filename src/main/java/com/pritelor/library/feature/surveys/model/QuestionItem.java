package com.pritelor.library.feature.surveys.model;

/**
 * A survey entry that takes an answer.
 */
public interface QuestionItem extends SurveyItem {
}
