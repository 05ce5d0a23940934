/*
 * Source of sync outcomes; SurveyRepository flattens this Flowable of Error results into its sync
 * stream.
 */
package com.pritelor.library.feature.surveys.model2;

import io.reactivex.Flowable;
import org.jetbrains.annotations.NotNull;

public interface SurveyUseCase {
    @NotNull
    Flowable<SurveyResultDTO.Error> getSyncResult();
}
