/*
 * Defines the answer values that question rows carry. Each subclass is a data class with the four
 * shared properties of the abstract base plus one value property, and its answer getter returns
 * that value unchanged as T. Because answer is computed rather than stored, each data class's
 * equals, hashCode and copy work on the value property. SurveyQuestionViewModel compares rows
 * through their answers' equals, so any change to an answer's ids or value makes the row unequal
 * to its old form.
 */
package com.pritelor.library.feature.surveys.view.model

/**
 * The answer a survey row shows and edits, for the objects the survey is linked to. [answerId] is
 * null until the answer has been stored; [answer] is the current value.
 */
abstract class AnswerViewModel<T> {
    abstract val surveyId: String
    abstract val linkedObjects: List<LinkedObjectViewModel>
    abstract val questionId: String
    /**
     * A null answerId and a set one make two answers unequal even when their values match, for
     * example before and after the answer is stored.
     */
    abstract val answerId: String?
    abstract val answer: T?
}

/** Answer of a text question: the text entered. */
data class SingleChoiceAnswerViewModel(
        override val surveyId: String,
        override val linkedObjects: List<LinkedObjectViewModel>,
        override val questionId: String,
        override val answerId: String?,
        val value: String?
) : AnswerViewModel<String>() {
    override val answer: String? get() = value
}

/** Answer of a single select question: the id of the chosen option. */
data class MultiChoiceAnswerViewModel(
        override val surveyId: String,
        override val linkedObjects: List<LinkedObjectViewModel>,
        override val questionId: String,
        override val answerId: String?,
        val selectedValue: String?
) : AnswerViewModel<String>() {
    override val answer: String? get() = selectedValue
}

/** Answer of a multi select question: the ids of the chosen options. */
data class TextAnswerViewModel(
        override val surveyId: String,
        override val linkedObjects: List<LinkedObjectViewModel>,
        override val questionId: String,
        override val answerId: String?,
        val selectedOptions: List<String>?
) : AnswerViewModel<List<String>>() {
    /**
     * An empty list and null are different values here: answer is null only when selectedOptions
     * is null.
     */
    override val answer: List<String>? get() = selectedOptions
}

/** Answer of a rating question: the number chosen. */
data class NumberAnswerViewModel(
        override val surveyId: String,
        override val linkedObjects: List<LinkedObjectViewModel>,
        override val questionId: String,
        override val answerId: String?,
        val value: Int?
) : AnswerViewModel<Int>() {
    override val answer: Int? get() = value
}

/** Answer of a true/false question: the id of the chosen option. */
data class DateAnswerViewModel(
        override val surveyId: String,
        override val linkedObjects: List<LinkedObjectViewModel>,
        override val questionId: String,
        override val answerId: String?,
        val value: String?
) : AnswerViewModel<String>() {
    override val answer: String? get() = value
}
