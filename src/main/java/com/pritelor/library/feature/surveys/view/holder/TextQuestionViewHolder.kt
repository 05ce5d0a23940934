/*
 * Binds a free-text survey question and turns later edits into answer models. buildModel fills the
 * title and input from the item's answer, then returns typed text, debounced by 400 ms, as copies
 * of the stored answer. updateFromPayload swaps that stored answer without touching the views, so
 * later copies start from the newer model.
 */
package com.pritelor.library.feature.surveys.view.holder

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleChoiceAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleChoiceItem
import com.jakewharton.rxbinding2.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class TextQuestionViewHolder(itemView: View) : SurveyItemViewHolder<SingleChoiceItem>(itemView) {

  private val questionTitleView: TextView = itemView.findViewById<View>(R.id.tv_survey_text_question_title) as TextView
  private val answerInput: EditText = itemView.findViewById<View>(R.id.et_survey_question_item) as EditText
  private lateinit var answer: SingleChoiceAnswerViewModel

  override fun buildModel(item: SingleChoiceItem): Observable<AnswerViewModel<*>> {
    answer = item.answer

    questionTitleView.setText(item.title)

    answerInput.setText(item.answer.value)
    answerInput.isSelected = false

    // The initial emission carries the text just set from the answer, so skipping it avoids
    // echoing the bound answer back. Typing "a", "b", "c" within 400 ms yields one answer with
    // "abc".
    return answerInput.textChanges()
        .skipInitialValue()
        .subscribeOn(AndroidSchedulers.mainThread())
        .debounce(400L, TimeUnit.MILLISECONDS)
        .map { answer.copy(value = it.toString()) }
  }

  fun updateFromPayload(item: SingleChoiceItem) {
    this.answer = item.answer
  }
}
