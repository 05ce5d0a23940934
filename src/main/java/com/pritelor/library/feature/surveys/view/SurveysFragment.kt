/*
 * Shows a list of surveys in a RecyclerView or, in its place, one of several EmptyView states,
 * chosen from the view state the presenter passes to setListener. The view and the presenter talk
 * through Rx streams. The linked object read from navigation is pushed into a BehaviorSubject
 * exposed by getOptions, adapter answers and submits are passed on, and every stream is observed
 * on the io scheduler. onCreate fetches the components and the linked object, onViewCreated builds
 * the list and the empty states, and onActivityCreated emits the linked object and restores the
 * saved scroll position. A login started from the login state emits the linked object again when
 * it succeeds.
 */
package com.pritelor.library.feature.surveys.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.app.ProductBase
import com.pritelor.core.fragment.PresenterFragment
import com.pritelor.core.mvp.Presenter
import com.pritelor.core.mvp.MvpView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysFeatureContract
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.model2.GameEvent
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItem
import com.pritelor.library.feature.surveys.view.listener.SurveyViewListener
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Subclasses can replace the presenter through createPresenterComponent and the view handed to it
 * through surveysView.
 */
open class SurveysFragment :
    PresenterFragment<SurveyView, SurveyPresenter>(),
    SurveyView {

    private lateinit var emptyView: EmptyView
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var surveysComponent: SurveysFeatureContract
    private lateinit var surveysAppComponent: SurveysComponent
    private lateinit var linkedObject: LinkedObjectViewModel
    /**
     * The adapter is created with the fragment, not in onViewCreated, so a new view reuses the
     * same adapter instance.
     */
    private val surveyAdapter = SurveyAdapter()
    private val lastItemPositionKey = "SurveyFragment.RecyclerView.LastItemPosition"
    private val noPosition = RecyclerView.NO_POSITION
    /**
     * Holds a restored position until the next list of surveys arrives; NO_POSITION means there is
     * nothing to restore.
     */
    private var pendingScrollPosition = noPosition

    /**
     * This reuses showLoading, so each emitted linked object reaches the presenter here as a
     * request for options.
     */
    override fun getOptions(): Observable<LinkedObjectViewModel> =
         showLoading.observeOn(Schedulers.io())

    /**
     * A tap starts the login flow from the current activity, and the result comes back through a
     * new loginCallback.
     */
    private val retryClickListener = View.OnClickListener {
        AttendeeApi.getInstance().startLoginFlow(activity, loginCallback())
    }
    /**
     * BehaviorSubject replays its latest value, so a subscriber that arrives after
     * emitLinkedObject still receives the linked object.
     */
    private val showLoading: BehaviorSubject<LinkedObjectViewModel> = BehaviorSubject.create()
    /**
     * Only true is ever pushed here, from a failed or cancelled login; the presenter reads it
     * through getSubmitEnabled.
     */
    private val showLogin: BehaviorSubject<Boolean> = BehaviorSubject.create()
    override fun getSubmitEnabled(): Observable<Boolean> =
         showLogin.observeOn(Schedulers.io())

    override fun getAnswers(): Observable<AnswerViewModel<*>> =
         surveyAdapter.answers().observeOn(Schedulers.io())

    override fun getSubmitRequests(): Observable<SubmitViewModel> =
         surveyAdapter.submits().observeOn(Schedulers.io())

    override fun onDestroyView() {
        super.onDestroyView()
        surveyAdapter.dispose()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_survey, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stacking from the end lays items out from the bottom, so a short list sits against the
        // lower edge.
        layoutManager = LinearLayoutManager(context).apply {
            setStackFromEnd(true)
            findFirstCompletelyVisibleItemPosition()
        }

        recyclerView = (view.findViewById<View>(R.id.rv_surveys) as RecyclerView).apply {
            layoutManager = this@SurveysFragment.layoutManager
            adapter = surveyAdapter
            isNestedScrollingEnabled = true
            setPreserveFocusAfterLayout(true)
            addItemDecoration(SurveyDividerDecoration(requireContext()))
        }

        emptyView = view.findViewById<View>(R.id.ev_surveys) as EmptyView
        // setupEmptyView reads surveysComponent, which onCreate has already assigned by this point
        // in the lifecycle.
        setupEmptyView()
    }

    /**
     * The checks run in this order and the first match wins: a state with isLoading set and a
     * non-null error shows loading, and a login requirement overrides both.
     */
    override fun setListener(viewState: SurveyViewListener) = when {
        viewState.isLoginRequired -> showErrorState()
        viewState.isLoading -> showLoadingState()
        viewState.error != null -> showNoConnectionState()
        viewState.surveys.isEmpty() -> showEmptyState()
        viewState.surveys.isNotEmpty() -> showSurveys(viewState.surveys)
        else -> Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenterComponent and setupEmptyView both read these two components, so they are
        // assigned before the call to super.onCreate.
        surveysComponent = ProductBase.getInstance().getScreen(
            SurveysFeatureContract::class.java
        ) as SurveysFeatureContract
        surveysAppComponent = ProductBase.getInstance()
            .getComponent(SurveysComponent::class.java) as SurveysComponent

        super.onCreate(savedInstanceState)
        // With no navigation, linkedObject stays uninitialised, and emitLinkedObject sends
        // nothing.
        navigation?.also { nav ->
            val type = nav.getParam("obj_types")
            val id = nav.getParam("id")
            // Built once from the "obj_types" and "id" navigation params, and sent unchanged on
            // every later emission.
            linkedObject = LinkedObjectViewModel(type, id)
        }
    }

    override fun createPresenter(): SurveyPresenter = createPresenterComponent()

    override fun createView(): SurveyView = surveysView

    protected open fun createPresenterComponent(): SurveyPresenter =
        SurveyPresenterImpl(
            presenterComponent = surveysAppComponent,
            gameEvent = GameEvent(),
            surveyMapper = SurveyMapper(surveysComponent.surveysSemantics)
        )

    protected open val surveysView: SurveyView
        get() = this

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        emitLinkedObject()
        // If there is no saved state, or the key is missing, the value falls back to NO_POSITION.
        pendingScrollPosition = savedInstanceState?.getInt(
            lastItemPositionKey,
            noPosition
        ) ?: noPosition
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the first fully visible row, or NO_POSITION when no row is fully visible, for
        // example when one row is taller than the list.
        outState.putInt(
            lastItemPositionKey,
            layoutManager.findFirstCompletelyVisibleItemPosition()
        )
    }

    private fun showSurveys(surveys: List<SurveyItem>) {
        // This resets the EmptyView to the same state 0 that showEmptyState uses before hiding it.
        emptyView.setState(0)
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        surveyAdapter.updateItems(surveys)

        // Only a positive position scrolls, so both 0 and NO_POSITION (-1) are skipped. The reset
        // means the scroll happens once, and later updates keep the user's place.
        if (pendingScrollPosition > 0) {
            layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0)
            pendingScrollPosition = noPosition
        }
    }

    private fun showErrorState() {
        // State 2 is configured in setupEmptyView with the login title and a button that runs
        // retryClickListener.
        emptyView.setState(2)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showLoadingState() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showNoConnectionState() {
        // State -1 carries the error title and subtitle configured in setupEmptyView.
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showEmptyState() {
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Each call builds a new callback, and every branch moves to the main thread through
     * Util.runOnMainThread before touching the subjects.
     */
    private fun loginCallback(): AttendeeApi.LoginCallback = object : AttendeeApi.LoginCallback {
        // Failure and cancellation both push true to showLogin.
        override fun onFailure() {
            Util.runOnMainThread {
                showLogin.onNext(true)
            }
        }

        // A finished login reloads the surveys by re-sending the same linked object, whatever
        // the value of notLogged.
        override fun onSuccess(notLogged: Boolean) {
            Util.runOnMainThread {
                emitLinkedObject()
            }
        }

        override fun onCancelled() {
            Util.runOnMainThread {
                showLogin.onNext(true)
            }
        }
    }

    /**
     * Registers three EmptyView states, 0, -1 and 2, with texts from surveysSemantics. Only state
     * 2 gets an icon and a button, and its icon is null when the fragment has no context.
     */
    private fun setupEmptyView() {
        val config = surveysComponent.surveysSemantics
        EmptyView.Builder.of(emptyView)
            .setState(0)
            .setTitle(config.emptyViewTitle)
            .setSubtitle(config.emptyViewSubtitle)
            .build()

        EmptyView.Builder.of(emptyView)
            .setState(-1)
            .setTitle(config.errorViewTitle)
            .setSubtitle(config.errorViewSubtitle)
            .build()

        EmptyView.Builder.of(emptyView)
            .setState(2)
            .setIcon(context?.let {
                ContextCompat.getDrawable(
                    it, R.drawable.ic_survey_default
                )
            })
            .setTitle(config.emptyViewLoginTitle)
            .setSubtitle(config.emptyViewLoginSubtitle)
            .setButton(retryClickListener, config.emptyViewLoginCallToAction)
            .build()
    }

    private fun emitLinkedObject() {
        // The guard is needed because reading an uninitialised lateinit property throws. Each call
        // pushes the same object again, so the subject emits even when nothing has changed.
        if (::linkedObject.isInitialized) showLoading.onNext(linkedObject)
    }
}
