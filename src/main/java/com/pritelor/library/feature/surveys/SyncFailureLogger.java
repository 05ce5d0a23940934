/*
 * Consumer for the background survey sync started on the data cleared event. It casts each emitted
 * value to SurveyResultDTO.Error and logs its reason as a warning under the
 * DefaultSurveysComponent tag.
 */
package com.pritelor.library.feature.surveys;

import com.pritelor.library.feature.surveys.model2.SurveyResultDTO;
import com.selbero.azimov.util.Logger;

import io.reactivex.functions.Consumer;

final class SyncFailureLogger<T> implements Consumer {
    public static final SyncFailureLogger INSTANCE = new SyncFailureLogger();

    SyncFailureLogger() {
    }

    public final void logSyncFailure(SurveyResultDTO.Error error) {
        Logger.warn("DefaultSurveysComponent", "Survey background sync failed: " + error.getReason());
    }

    @Override
    public void accept(Object obj) {
        logSyncFailure((SurveyResultDTO.Error) obj);
    }
}
