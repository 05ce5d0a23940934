/*
 * Shows a survey header's title in a plain RecyclerView row; unlike the question holders it
 * produces no answer stream, and bindTitle only sets the text.
 */
package com.pritelor.library.feature.surveys.view.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.SurveyHeaderItem

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  private val titleView: TextView = itemView.findViewById<View>(R.id.tv_survey_title_title) as TextView

  fun bindTitle(item: SurveyHeaderItem) {
    this.titleView.setText(item.title)
  }

}
