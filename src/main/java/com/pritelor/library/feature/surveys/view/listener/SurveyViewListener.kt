package com.pritelor.library.feature.surveys.view.listener

import com.pritelor.library.feature.surveys.view.model.SurveyItem

/**
 * What the survey screen shows: the login prompt, the loading state, an error, or the survey rows.
 */
data class SurveyViewListener(
        val isLoginRequired: Boolean = false,
        val isLoading: Boolean = false,
        val error: Throwable? = null,
        val surveys: List<SurveyItem> = emptyList()
)
