/*
 * Gives read access to a stored answer's id, its question id and its value.
 */
package com.pritelor.library.feature.surveys.model.answer;

/**
 * A stored answer to one question; T is the type of the answer's value.
 */
public interface Answer<T> {
    String getId();

    String getQuestionId();

    T getValue();
}
