/*
 * Contract for loading the surveys for a link and its linked objects as a stream of
 * SurveyResultDTO results, either Success or Error.
 */
package com.pritelor.library.feature.surveys.model2;

import java.util.List;
import org.jetbrains.annotations.NotNull;

public interface SurveyFetcher {
    @NotNull
    io.reactivex.Observable<SurveyResultDTO> fetchSurveys(@NotNull SurveyLinkDTO surveyLink, @NotNull List<LinkedObject> linkedObjects);
}
