/*
 * Binds the survey's submit button and turns each click into the bound view model. Clicks map to
 * the item field at click time, so after a rebind they report the newest view model, not the one
 * given when the stream was made.
 */
package com.pritelor.library.feature.surveys.view.holder

import io.reactivex.Observable
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SubmitViewModel

internal class SubmitViewHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private lateinit var item: SubmitViewModel
    private val button: Button

    init {
        button = itemView.findViewById<View>(R.id.btn_survey_submit) as Button
    }

    fun bind(viewModel: SubmitViewModel): Observable<SubmitViewModel> {
        item = viewModel
        val buttonText = viewModel.buttonText
        button.text = buttonText
        return com.jakewharton.rxbinding2.view.RxView.clicks(button)
                .map(com.jakewharton.rxbinding2.internal.AnyToUnit)
                .map(io.reactivex.functions.Function<Unit, SubmitViewModel> { item })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }
}
