/*
 * Binds a rating question to a discrete slider with labels at both ends. It emits a number answer
 * for the slider's starting value and for each settled move. The stored answer is the base copied
 * on every emission, and updateFromPayload replaces it without touching the slider.
 */
package com.pritelor.library.feature.surveys.view.holder

import io.reactivex.Observable
import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.NumberAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.NumberItem
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarObservable
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarWithTicks
import java.util.concurrent.TimeUnit

internal class RatingViewHolder(
        itemView: View
) : com.pritelor.library.feature.surveys.view.holder.SurveyItemViewHolder<NumberItem>(itemView) {
    private lateinit var answer: NumberAnswerViewModel
    private val titleView: TextView
    private val slider: DiscreteSeekBarWithTicks
    private val leftLabel: TextView
    private val rightLabel: TextView

    init {
        titleView = itemView.findViewById<View>(R.id.tv_survey_text_question_title) as TextView
        slider = itemView.findViewById<View>(R.id.sb_survey_slider) as DiscreteSeekBarWithTicks
        leftLabel = itemView.findViewById<View>(R.id.tv_left_label) as TextView
        rightLabel = itemView.findViewById<View>(R.id.tv_right_label) as TextView
    }

    fun updateFromPayload(
            item: NumberItem
    ) {
        answer = item.answer
    }

    override fun buildModel(
            item: NumberItem
    ): Observable<AnswerViewModel<*>> {
        answer = item.answer
        titleView.text = item.title
        slider.max = item.max
        slider.min = item.min
        leftLabel.text = item.leftLabel
        rightLabel.text = item.rightLabel
        // Falls back from the saved value to the question default, then to the minimum, so an
        // unanswered question with no default starts at min.
        val value = answer.value
                ?: item.defaultValue
                ?: item.min
        // step to a neighbouring value before setting an edge value
        if (value == item.min) {
            slider.progress = value + 1
        } else if (value == item.max) {
            slider.progress = value - 1
        }
        slider.progress = value

        // Moves are debounced by 400 ms, so a drag emits only where the slider comes to rest.
        // startWith comes after debounce, so the starting value is emitted at once.
        return DiscreteSeekBarObservable(slider)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .debounce(400L, TimeUnit.MILLISECONDS)
                .startWith(slider.progress)
                .map(io.reactivex.functions.Function<Int, AnswerViewModel<*>> {
                    answer.copy(value = it)
                })
    }
}
