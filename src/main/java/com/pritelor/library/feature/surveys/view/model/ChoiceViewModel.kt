package com.pritelor.library.feature.surveys.view.model

/**
 * One option of a choice question as shown in its row: the option id and its label.
 */
data class ChoiceViewModel(val id: String, val text: String)
