/*
 * Shows ListModel.Survey items as one title row each and reports the survey of a tapped row to an
 * OnSurveySelectedListener. setSurveys swaps in the whole list and redraws every row. Each holder
 * writes its position into the row's tag when bound, and one shared click listener reads that tag
 * back to pick a survey from the current list. Row background, title colour and divider colour
 * come from ThemeLookup once per holder when it is created, not on every bind.
 */
package com.pritelor.library.feature.websurveys.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.websurveys.R
import com.pritelor.library.feature.websurveys.ui.WebSurveyListItem.ListModel
import com.selbero.azimov.data.ResourceHelper
import com.selbero.azimov.data.ThemeLookup

internal class SurveyListAdapter(
    private var listener: OnSurveySelectedListener?,
) : RecyclerView.Adapter<SurveyListAdapter.SurveyViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setSurveys is called.
     */
    private var surveys = emptyList<ListModel.Survey>()

    override fun getItemCount() = surveys.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.web_surveys_list_item, parent, false)

        // itemClickListener is declared below, but property initializers run during construction,
        // so it is set before any holder can be created.
        return SurveyViewHolder(context, view, itemClickListener)
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        val survey = surveys[position]
        holder.bind(position, survey)
    }

    fun setSurveys(surveyList: List<ListModel.Survey>) {
        this.surveys = surveyList
        // Rebinding every row also refreshes the position tags that the click listener relies on.
        notifyDataSetChanged()
    }

    private val itemClickListener = View.OnClickListener { v ->
        val index = v.tag as Int
        listener?.onSurveySelected(surveys[index])
    }

    internal class SurveyViewHolder(
        context: Context,
        itemView: View,
        onClickListener: View.OnClickListener,
    ) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView

        /**
         * Each theme lookup can return null, and that styling step is then skipped, leaving the
         * layout's own look.
         */
        init {
            titleView = itemView.findViewById<View>(R.id.title) as TextView

            // setup row background
            itemView.findViewById<RelativeLayout>(R.id.content_layout)?.let { row ->
                ThemeLookup.getDrawableResource(context, R.drawable.row_bg_selector)?.let { bg ->
                    ResourceHelper.setBackground(row, bg)
                }
            }

            // set Title text color
            ThemeLookup.IntBuilder.create(context)
                .withResId(R.color.row_title_textColor)
                .getInteger()?.let { color ->
                    titleView.setTextColor(color)
                }

            // set divider color
            itemView.findViewById<View>(R.id.divider)?.let { divider ->
                ThemeLookup.IntBuilder.create(context)
                    .withResId(R.color.divider_line)
                    .getInteger()?.let { color ->
                        divider.setBackgroundColor(color)
                    }
            }

            // set on click listener to forward events
            itemView.setOnClickListener(onClickListener)
        }

        fun bind(index: Int, survey: ListModel.Survey) {
            // The shared click listener reads this index back, so it must be rewritten on every
            // bind as holders are reused.
            itemView.tag = index
            titleView.text = survey.title
        }
    }

    interface OnSurveySelectedListener {
        fun onSurveySelected(survey: ListModel.Survey)
    }
}
