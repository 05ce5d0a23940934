/*
 * Base class for the survey list's question rows. Each subclass binds its item of type T and
 * passes on the user's edits as an Observable of answers.
 */
package com.pritelor.library.feature.surveys.view.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import io.reactivex.Observable

/**
 * A question row: binds an item of type T and returns the answers the user gives in it.
 */
abstract class SurveyItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun buildModel(item: T): Observable<AnswerViewModel<*>>
}
