package com.pritelor.library.feature.surveys.view.details

import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.app.ProductBase
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.SurveysFeatureContract
import com.pritelor.library.feature.surveys.model2.LinkedObject
import com.pritelor.library.feature.surveys.model2.SurveyResultDTO
import com.selbero.azimov.interfaces.DetailsCallbacks
import com.selbero.azimov.interfaces.DetailsRow
import com.selbero.azimov.data.DataObject
import com.selbero.azimov.data.ResourceHelper
import com.selbero.azimov.data.typeName as modelTypeName
import com.selbero.azimov.navigation.Nav
import com.selbero.azimov.sections.DetailsSection
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ActionDispatcher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The details section item
 *
 * @param sectionInfo the cursor.
 * @param view the callbacks for the details section.
 * @param dataObject the data object to display as an item.
 */
class SurveyCursorItem(
        sectionInfo: Cursor,
        view: DetailsCallbacks,
        dataObject: DataObject
) : DetailsSection(sectionInfo, view, dataObject) {

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Set only by applyResult. It becomes true once a Success with at least one survey arrives,
     * becomes false on error, and starts as false.
     */
    private val answered = AtomicBoolean(false)

    /**
     * Lets through only a Success that carries at least one survey. Empty lists and other results
     * are dropped here, so they never reach applyResult(true).
     */
    private object NonEmptyPredicate : io.reactivex.functions.Predicate<SurveyResultDTO> {
        override fun test(result: SurveyResultDTO): Boolean {
            return result is SurveyResultDTO.Success && result.surveys.isNotEmpty()
        }
    }

    private class DetailsClickListener(
            private val section: Nav
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            ActionDispatcher.post(section)
        }
    }

    private fun submitAnswer(component: SurveysComponent, linked: LinkedObject) {
        disposables.add(component.surveyListPresenter
                        .surveysObservable(linked)
                        .filter(NonEmptyPredicate)
                        .firstElement()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                io.reactivex.functions.Consumer<SurveyResultDTO> { applyResult(true) },
                                io.reactivex.functions.Consumer<Throwable> { applyResult(false) }
                        )
        )
    }

    /**
     * The flag is stored even when view is null, so getVisibility still reads the latest result
     * whenever it is next asked.
     */
    private fun applyResult(value: Boolean) {
        answered.set(value)
        if (view != null) {
            updateVisibility()
        }
    }

    /**
     * Creates the view for a given parent.
     *
     * @param parent the parent to create the view for.
     */
    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.row_2lines, parent, false)

        val icon = view.findViewById<View>(R.id.thumbnail) as ImageView
        val titleView = view.findViewById<View>(R.id.title) as TextView
        val subtitleView = view.findViewById<View>(R.id.subtitle) as TextView

        val screen = ProductBase.getInstance().getScreen(SurveysFeatureContract::class.java)
        val component = ProductBase.getInstance().getComponent(SurveysComponent::class.java)
        // serialValue is turned into text, so the row's link and the survey lookup use the same
        // type and id pair.
        val linked = LinkedObject(item.modelTypeName, "${item.serialValue}")
        // For example, type "x" with serial 42 gives <screen.title>?type=x&id=42. Uri.Builder
        // encodes both values.
        val uri = Uri.Builder()
                .path(screen.title)
                .appendQueryParameter("type", linked.type)
                .appendQueryParameter("id", linked.id)
                .build()
        val section = Nav(uri)

        icon.setImageDrawable(ResourceHelper.getDrawableById(parent.context, R.drawable.ic_surveys_details))
        icon.visibility = View.VISIBLE

        titleView.text = screen.surveysSemantics.detailsSectionTitle
        subtitleView.text = screen.surveysSemantics.detailsSectionSubtitle

        view.setOnClickListener(DetailsClickListener(section))

        // look up surveys linked to this item; the result drives the row's visibility
        submitAnswer(component, linked)

        return view
    }

    /**
     * Gets the visibility state for the section.
     *
     * @return returns the visibility state.
     */
    override fun getVisibility(): DetailsRow.VisibilityState {
        // Logged-out users always see the row. Logged-in users see it only after a non-empty
        // Success arrives, and it stays hidden before that or after an error.
        return if (AttendeeApi.getInstance().isLoggedIn && !answered.get()) {
            DetailsRow.VisibilityState.HIDDEN
        } else {
            DetailsRow.VisibilityState.VISIBLE
        }
    }

    /**
     * Every createView call adds one more lookup to disposables. They are all handled together
     * here, after the base destroy.
     */
    override fun destroy() {
        super.destroy()
        disposables.clear()
    }

    companion object

}
