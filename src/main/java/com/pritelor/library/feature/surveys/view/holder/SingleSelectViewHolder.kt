/*
 * Binds a single-choice survey question. It fills a radio group with one button per option,
 * preselects the button whose option id matches the stored answer, and emits an updated answer
 * each time the user checks a different button. Each option's view model rides on its button's tag
 * and is read back when the group reports a checked id. updateFromPayload swaps only the stored
 * answer that the stream copies from.
 */
package com.pritelor.library.feature.surveys.view.holder

import io.reactivex.Observable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel
import com.pritelor.library.feature.surveys.view.model.MultiChoiceAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.MultiChoiceItem
import com.selbero.azimov.view.AzimovRadioButton

internal class SingleSelectViewHolder(
        itemView: View
) : com.pritelor.library.feature.surveys.view.holder.SurveyItemViewHolder<MultiChoiceItem>(itemView) {
    private lateinit var answer: MultiChoiceAnswerViewModel
    private val titleView: TextView
    private val optionsGroup: RadioGroup
    private val optionPadding: Int

    init {
        titleView = itemView.findViewById<View>(R.id.tv_survey_text_question_title) as TextView
        optionsGroup = itemView.findViewById<View>(R.id.rg_survey_question_options) as RadioGroup
        optionPadding = itemView.context.resources
                .getDimension(R.dimen.survey_question_option_padding)
                .toInt()
    }

    fun updateFromPayload(
            item: MultiChoiceItem
    ) {
        answer = item.answer
    }

    override fun buildModel(
            item: MultiChoiceItem
    ): Observable<AnswerViewModel<*>> {
        answer = item.answer
        titleView.text = item.title
        optionsGroup.removeAllViews()
        // Holds the button to preselect. If several options share the answer's id the last one
        // wins, and if none match, nothing is checked.
        var answerButton: RadioButton? = null
        item.options.forEach {
            val radioButton = AzimovRadioButton(optionsGroup.context)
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
            if (it.id == answer.selectedValue) {
                answerButton = radioButton
            }
            optionsGroup.addView(radioButton)
        }
        // Clears any checked id the group kept before the chosen button is checked. Both steps
        // happen before subscription, so neither is reported.
        optionsGroup.clearCheck()
        // preselect answer
        answerButton?.isChecked = true
        // skipInitialValue drops the id reported on subscribe, so only the user's changes emit.
        // The buttons get no explicit id; they are found by the ids the radio group assigns to
        // child radio buttons added without one.
        return com.jakewharton.rxbinding2.widget.RxRadioGroup.checkedChanges(optionsGroup)
                .skipInitialValue()
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(io.reactivex.functions.Function<Int, Observable<AnswerViewModel<*>>> {
                    // An id with no matching view, or a view without a ChoiceViewModel tag, yields
                    // no answer. An example is the -1 reported when the group is cleared.
                    val foundButton: View? = optionsGroup.findViewById(it)
                    val viewModel = foundButton?.tag
                    if (viewModel is ChoiceViewModel) {
                        Observable.just<AnswerViewModel<*>>(
                                answer.copy(selectedValue = viewModel.id)
                        )
                    } else {
                        Observable.empty()
                    }
                })
    }
}
