/*
 * Builds a survey link from the linked object and this presenter's survey type. It then asks the
 * fetcher for the surveys, with their answers, for that single object.
 */
package com.pritelor.library.feature.surveys.model2.list;

import com.pritelor.library.feature.surveys.model2.LinkedObject;
import com.pritelor.library.feature.surveys.model2.SurveyFetcher;
import com.pritelor.library.feature.surveys.model2.SurveyLinkDTO;
import com.pritelor.library.feature.surveys.model2.SurveyResultDTO;

import java.util.Collections;

import io.reactivex.Observable;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Loads the surveys of one survey type linked to an object: the link type is the object's type.
 */
public class DefaultSurveyListPresenter implements SurveyListPresenter {
    /** The survey type shown when none is given. */
    public static final String DEFAULT_SURVEY_TYPE = "survey";

    private final SurveyFetcher fetcher;
    private final String surveyType;

    public DefaultSurveyListPresenter(SurveyFetcher fetcher, String surveyType) {
        this.fetcher = fetcher;
        this.surveyType = surveyType;
    }

    /**
     * Bit 2 of mask replaces surveyType with DEFAULT_SURVEY_TYPE.
     */
    public DefaultSurveyListPresenter(SurveyFetcher fetcher, String surveyType, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 or 3 gives "survey" whatever surveyType holds, while mask 0 or 1
        // keeps the given type, null included.
        this(fetcher, (mask & 2) != 0 ? DEFAULT_SURVEY_TYPE : surveyType);
    }

    @Override
    public Observable<SurveyResultDTO> surveysObservable(LinkedObject linkedObject) {
        SurveyLinkDTO link = new SurveyLinkDTO(linkedObject.getType(), surveyType, linkedObject, null);
        // The answers are looked up for a list holding only this object, so the fetched answers
        // and submit state belong to it alone.
        return fetcher.fetchSurveys(link, Collections.singletonList(linkedObject));
    }
}
