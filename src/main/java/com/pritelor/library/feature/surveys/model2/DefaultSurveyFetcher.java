/*
 * Builds the survey list for one link by handling the repository's surveys one at a time. Each
 * survey is joined with its stored answers and its submitted flag, and its items are mapped to
 * screen items by SurveyItemMapper. The result is either one Success holding all surveys in
 * repository order or one Error in its place.
 */
package com.pritelor.library.feature.surveys.model2;

import com.pritelor.library.feature.surveys.data.answer.AnswerRepository;
import com.pritelor.library.feature.surveys.data.survey.SurveyRepository;
import com.pritelor.library.feature.surveys.model.SurveyWithItems;
import com.pritelor.library.feature.surveys.model.answer.Answer;
import com.pritelor.library.feature.surveys.model2.submit.SubmitDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Loads the stored surveys for a link and pairs each question with its stored answer; a failure
 * arrives as an Error result.
 */
public class DefaultSurveyFetcher implements SurveyFetcher {
    private final SurveyRepository surveyRepository;
    private final AnswerRepository answerRepository;
    private final SurveyItemMapper itemMapper;

    public DefaultSurveyFetcher(SurveyRepository surveyRepository, AnswerRepository answerRepository, SurveyItemMapper itemMapper) {
        this.surveyRepository = surveyRepository;
        this.answerRepository = answerRepository;
        this.itemMapper = itemMapper;
    }

    @Override
    public Observable<SurveyResultDTO> fetchSurveys(SurveyLinkDTO surveyLink, List<LinkedObject> linkedObjects) {
        // concatMapSingle builds the surveys one after another in order. Any failure, from the
        // survey load or from any survey's answer queries, replaces the whole list with an Error,
        // so no partial list is emitted. An empty survey list yields a Success with an empty list.
        return surveyRepository.getSurveys(surveyLink)
                .flatMapObservable(Observable::fromIterable)
                .concatMapSingle(survey -> toSurveyDto(survey, linkedObjects))
                .toList()
                .<SurveyResultDTO>map(SurveyResultDTO.Success::new)
                .onErrorReturn(SurveyResultDTO.Error::new)
                .toObservable();
    }

    private Single<SurveyDTO> toSurveyDto(SurveyWithItems survey, List<LinkedObject> linkedObjects) {
        // zip waits for both the answers and the submitted flag, and it fails if either of them
        // fails.
        return Single.zip(answerRepository.getAnswers(survey.getId(), linkedObjects),
                answerRepository.isSubmitted(survey.getId(), linkedObjects),
                (answers, submitted) -> {
                    Map<String, Answer<?>> byQuestion = new HashMap<>();
                    for (Answer<?> answer : answers) {
                        // If two answers share a question id, the later one in the list replaces
                        // the earlier.
                        byQuestion.put(answer.getQuestionId(), answer);
                    }
                    List<SurveyItem> items = new ArrayList<>();
                    for (com.pritelor.library.feature.surveys.model.SurveyItem item : survey.getItems()) {
                        SurveyItem dto = itemMapper.createSurveyItem(survey.getId(), linkedObjects, item, byQuestion.get(item.getId()));
                        // A null from the mapper drops the item, so a survey may show fewer items
                        // than it stores; a question with no answer gets a null answer.
                        if (dto != null) {
                            items.add(dto);
                        }
                    }
                    return new SurveyDTO(survey.getId(), survey.getTitle(), new SubmitDto(survey.getId(), linkedObjects, submitted), items);
                });
    }
}
