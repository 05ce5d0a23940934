package com.pritelor.library.feature.surveys.view.model

/**
 * The object (type and id) the shown surveys are linked to, as the screen received it.
 */
data class LinkedObjectViewModel(val type: String?, val id: String?)
