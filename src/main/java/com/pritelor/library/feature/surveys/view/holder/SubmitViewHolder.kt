package com.pritelor.library.feature.surveys.view.holder

import a.a.r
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

    fun bind(viewModel: SubmitViewModel): r<SubmitViewModel> {
        item = viewModel
        val buttonText = viewModel.buttonText
        button.text = buttonText
        // Clicks map to item as stored at click time. After a rebind they report the latest model,
        // not necessarily this viewModel.
        return com.d.a.b.a_2.a(button)
                .e(com.d.a.a.a_2.a)
                .e(a.a.e.g<Unit, SubmitViewModel> { item })
                .b(a.a.a.b.a_2.a())
    }
}
