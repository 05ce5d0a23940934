/*
 * Marks survey items that are questions; T is the answer value type, String in the text,
 * single-select and true/false DTOs.
 */
package com.pritelor.library.feature.surveys.model2;

public interface QuestionItem<T> extends SurveyItem {
}
