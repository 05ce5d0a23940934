/*
 * Defines the answer lifecycle: saveAnswer keeps an answer on the device, submit marks the answers
 * of a survey and a set of linked objects as final, and sync later uploads the submitted ones.
 * Every method except sync addresses an answer set by survey id plus linked objects.
 */
package com.pritelor.library.feature.surveys.data.answer;

import com.pritelor.library.feature.surveys.model.answer.Answer;
import com.pritelor.library.feature.surveys.model2.LinkedObject;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The user's survey answers: kept on the device, sent to the server once submitted.
 */
public interface AnswerRepository {
    Single<List<Answer<?>>> getAnswers(String surveyId, List<LinkedObject> linkedObjects);

    Single<Boolean> isSubmitted(String surveyId, List<LinkedObject> linkedObjects);

    Completable saveAnswer(String surveyId, List<LinkedObject> linkedObjects, Answer<?> answer);

    Completable submit(String surveyId, List<LinkedObject> linkedObjects);

    /**
     * Sends the submitted answers the server has not received yet.
     */
    Completable sync();
}
