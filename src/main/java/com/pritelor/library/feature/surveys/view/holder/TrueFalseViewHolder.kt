/*
 * Renders a single-choice question as radio buttons built from the item's options and turns later
 * selections into answer models. buildModel rebuilds every button on each bind. It tags each
 * button with its option and checks the one whose id equals the stored answer value. It then maps
 * check changes back through the tag to a copy of the answer carrying that option's id.
 * updateFromPayload replaces the stored answer that those copies start from.
 */
package com.pritelor.library.feature.surveys.view.holder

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
import com.pritelor.library.feature.surveys.view.model.DateAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.DateItem
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class TrueFalseViewHolder(itemView: View) : SurveyItemViewHolder<DateItem>(itemView) {
  private val questionTitleView: TextView = itemView.findViewById<View>(R.id.tv_survey_text_question_title) as TextView
  private val optionsGroup: RadioGroup = itemView.findViewById<View>(R.id.rg_survey_question_options) as RadioGroup
  /**
   * The dimension is truncated from pixels to Int and used as top and bottom padding on each
   * button.
   */
  private val optionPadding = itemView.context.resources.getDimension(R.dimen.survey_question_option_padding).toInt()

  private lateinit var answer: DateAnswerViewModel

  override fun buildModel(item: DateItem): Observable<AnswerViewModel<*>> {

    this.answer = item.answer

    questionTitleView.setText(item.title)

    // A recycled holder still holds the previous item's buttons, so they are dropped before
    // rebuilding.
    optionsGroup.removeAllViews()

    var selectedOption: RadioButton? = null

    for (option in item.options) {

      val button = AzimovRadioButton(optionsGroup.context)
      button.layoutParams = ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      )
      button.gravity = Gravity.START or Gravity.CENTER_VERTICAL
      button.setPadding(0, optionPadding, 0, optionPadding)

      // The single-argument setTextAppearance exists only from API 23; older versions need the
      // Context overload.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        button.setTextAppearance(R.style.Survey_Item_Question_Text)
      } else {
        @Suppress("DEPRECATION")
        button.setTextAppearance(button.context, R.style.Survey_Item_Question_Text)
      }

      button.setText(option.text)
      // The tag lets the change stream recover the option from the checked view.
      button.tag = option

      // If several options share the stored id, the last one wins.
      if (option.id == answer.value) {
        selectedOption = button
      }

      optionsGroup.addView(button)
    }

    // Checked only after all buttons are added. If no option matches answer.value, none stays
    // checked.
    optionsGroup.clearCheck()
    selectedOption?.isChecked = true

    // Skips the checked id emitted on subscription, which is the selection just restored.
    return optionsGroup.checkedChanges()
        .skipInitialValue()
        .subscribeOn(AndroidSchedulers.mainThread())
        .flatMap {
          // A cleared group reports -1, which finds no view, so the stream then emits nothing.
          val selected = optionsGroup.findViewById<View?>(it)
          val option = selected?.tag
          if (option is ChoiceViewModel) {
            // Uses the answer field current at emission, including one set by updateFromPayload.
            Observable.just<AnswerViewModel<*>>(answer.copy(value = option.id))
          } else {
            Observable.empty()
          }
        }
  }

  fun updateFromPayload(item: DateItem) {
    this.answer = item.answer
  }

}
