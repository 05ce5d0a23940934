package com.pritelor.library.feature.surveys.model2;

import a.a.h_2;
import org.jetbrains.annotations.NotNull;

public interface SurveyUseCase {
    /**
     * Supplies the sync outcome that SurveyRepository turns into a stream.
     */
    @NotNull
    h_2<SurveyResultDTO.Error> getSyncResult();
}
