/*
 * Binds a multi-select survey question. It fills a group with one check box per option, checks the
 * boxes whose ids are in the stored answer, and turns each later check or uncheck into an updated
 * answer. buildModel rebuilds the views and returns that answer stream. updateFromPayload only
 * swaps the stored answer, which the stream copies from on every event.
 */
package com.pritelor.library.feature.surveys.view.holder

import io.reactivex.Observable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextAnswerViewModel
import com.selbero.azimov.view.AzimovCheckBox

internal class MultiSelectViewHolder(
        itemView: View
) : SurveyItemViewHolder<SurveyMultiSelectQuestionViewModel>(itemView) {
    /**
     * This is the base for every emitted answer. It is replaced on bind and on payload updates, so
     * each event is applied to the newest selection held here.
     */
    private lateinit var answer: TextAnswerViewModel
    private val titleView: TextView
    private val optionsGroup: RadioGroup
    private val optionPadding: Int
    private lateinit var selectionRelay: com.jakewharton.rxrelay2.PublishRelay<Pair<String, Boolean>>

    init {
        titleView = itemView.findViewById<View>(R.id.tv_survey_text_question_title) as TextView
        optionsGroup = itemView.findViewById<View>(R.id.rg_survey_question_options) as RadioGroup
        optionPadding = itemView.context.resources
                .getDimension(R.dimen.survey_question_option_padding)
                .toInt()
    }

    /**
     * Takes only the new answer without redrawing the options, so the check boxes keep their state
     * and the next event builds on this selection.
     */
    fun updateFromPayload(
            item: SurveyMultiSelectQuestionViewModel
    ) {
        answer = item.answer
    }

    override fun buildModel(
            item: SurveyMultiSelectQuestionViewModel
    ): Observable<AnswerViewModel<*>> {
        answer = item.answer
        titleView.text = item.title
        // Old option views are dropped first; without this, a rebound holder would also show the
        // options of an earlier question.
        optionsGroup.removeAllViews()
        selectionRelay = com.jakewharton.rxrelay2.PublishRelay.create()
        val buttons = mutableListOf<CompoundButton>()
        item.options.forEach {
            val radioButton = AzimovCheckBox(optionsGroup.context)
            radioButton.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            radioButton.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            radioButton.setPadding(0, optionPadding, 0, optionPadding)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                radioButton.setTextAppearance(R.style.Survey_Item_Question_Text)
            } else {
                @Suppress("DEPRECATION")
                radioButton.setTextAppearance(radioButton.context, R.style.Survey_Item_Question_Text)
            }
            radioButton.text = it.text
            radioButton.tag = it
            // A null selection leaves every box unchecked. These assignments happen before any
            // listener is attached, so they produce no events.
            radioButton.isChecked = answer.selectedOptions?.contains(it.id) ?: false
            buttons.add(radioButton)
            optionsGroup.addView(radioButton)
        }
        // Each event toggles one option id. For example, with selection [a, b], (c, true) gives
        // [a, b, c], (a, false) gives [b], and (a, true) leaves [a, b] unchanged. The list is
        // copied, so the stored answer's list is not changed in place.
        return SurveyMultiSelectCheckedChangesObservable(buttons)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(io.reactivex.functions.Function<Pair<String, Boolean>, AnswerViewModel<*>> { (name, value) ->
                    val selectedValues = answer.selectedOptions
                    val newSelectedValues = selectedValues
                            ?.toMutableList()
                            ?: mutableListOf()
                    if (!newSelectedValues.contains(name) && value) {
                        newSelectedValues.add(name)
                    } else if (newSelectedValues.contains(name) && !value) {
                        newSelectedValues.remove(name)
                    }
                    answer.copy(selectedOptions = newSelectedValues)
                })
    }
}
