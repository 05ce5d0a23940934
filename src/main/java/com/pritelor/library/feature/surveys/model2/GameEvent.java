/*
 * Builds a data map for a submitted survey and passes it, with the SURVEY_SUBMITTED name, to
 * GameApi's trackRaw.
 */
package com.pritelor.library.feature.surveys.model2;

import com.selbero.azimov.game.GameApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports survey actions to the game, so a submitted survey can earn points.
 */
public class GameEvent {
    static final String SURVEY_SUBMITTED = "SURVEY_SUBMIT";

    /**
     * Tracks the submission of a survey for the given linked object.
     */
    public void surveySubmitted(String surveyId, String objectType, String objectId) {
        Map<String, Object> data = new HashMap<>();
        data.put("survey_id", surveyId);
        // A null type or id is left out of the map instead of being stored as a null value, while
        // the survey id is always put, even when it is null.
        if (objectType != null) {
            data.put("object_type", objectType);
        }
        if (objectId != null) {
            data.put("object_id", objectId);
        }
        GameApi.getInstance().trackRaw(SURVEY_SUBMITTED, data);
    }
}
