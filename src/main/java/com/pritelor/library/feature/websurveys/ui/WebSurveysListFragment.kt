/*
 * Shows either a list of web surveys or an empty-state message, chosen from a serialized
 * WebSurveyListItem in the fragment arguments. Views are looked up in onViewCreated and filled in
 * onActivityCreated. Choosing a survey posts a Nav for "/web" carrying that survey's title and URL
 * through ActionDispatcher.
 */
package com.pritelor.library.feature.websurveys.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.keyboard.bindEmptyState
import com.pritelor.websurveys.R
import com.pritelor.library.feature.websurveys.ui.WebSurveyListItem.ListModel
import com.selbero.azimov.fragments.BaseFragment
import com.selbero.azimov.navigation.Nav
import com.selbero.azimov.util.ActionDispatcher
import com.selbero.azimov.view.emptyview.EmptyView

internal class WebSurveysListFragment : BaseFragment() {

    companion object {

    }

    private lateinit var rvSurveys: RecyclerView
    private lateinit var emptyView: EmptyView

    /**
     * Hands the chosen survey to ActionDispatcher.post as a navigation request; the fragment opens
     * nothing itself.
     */
    private val listener = object : SurveyListAdapter.OnSurveySelectedListener {
        override fun onSurveySelected(survey: ListModel.Survey) {
            val nav = Nav("/web")
            nav.title = survey.title
            nav.targetUrl = survey.url
            ActionDispatcher.post(nav)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_surveys_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvSurveys = view.findViewById<View>(R.id.rv_surveys) as RecyclerView
        emptyView = view.findViewById<View>(R.id.layout_empty) as EmptyView
        EmptyView.Builder.of(emptyView).build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onViewCreated, so the list and empty views below are already looked up.
        super.onActivityCreated(savedInstanceState)

        // as? gives null for a missing key or another type, and then neither branch runs, so both
        // views stay as inflated.
        val viewModel = arguments?.getSerializable("WebSurveysListFragment.viewModel") as? WebSurveyListItem

        if (viewModel is WebSurveyListItem.ListModel) {
            showSurveys(viewModel)
        } else if (viewModel is WebSurveyListItem.EmptyModel) {
            // Despite its name, this only shows the empty state with the model's image, title and
            // subtitle.
            postEvent(viewModel)
        }
    }

    private fun postEvent(model: WebSurveyListItem.EmptyModel) {
        rvSurveys.visibility = View.GONE
        // The null button text makes bindEmptyState hide the button, so no click listener is
        // needed.
        emptyView.bindEmptyState(model.image, model.title, model.subtitle, null, null)
    }

    private fun showSurveys(model: WebSurveyListItem.ListModel) {
        rvSurveys.layoutManager = LinearLayoutManager(requireContext())
        // A new adapter is made on each call, and every one shares the fragment's single listener.
        SurveyListAdapter(listener)
            .also {
                it.setSurveys(model.surveys)
                rvSurveys.adapter = it
            }

        // show the list
        emptyView.visibility = View.GONE
        rvSurveys.visibility = View.VISIBLE
    }
}
