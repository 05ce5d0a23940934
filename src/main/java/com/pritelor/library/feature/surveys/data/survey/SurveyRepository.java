package com.pritelor.library.feature.surveys.data.survey;

import com.pritelor.library.feature.surveys.model.SurveyWithItems;
import com.pritelor.library.feature.surveys.model2.SurveyLinkDTO;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The surveys stored on the device, refreshed from the server by sync.
 */
public interface SurveyRepository {
    /**
     * The active, visible surveys of the link's survey type and link type that apply to the
     * link's object, with their items.
     */
    Single<List<SurveyWithItems>> getSurveys(SurveyLinkDTO link);

    /**
     * Replaces the stored surveys with the server's.
     */
    Completable sync();
}
