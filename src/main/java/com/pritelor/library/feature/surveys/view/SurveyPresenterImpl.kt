/*
 * Wires the view's streams to the survey presenters. The linked object stream drives loading, the
 * answer stream saves answers and the submit stream submits surveys, and each ends in a state
 * passed to the view on the main thread. The latest rows are kept in items, which every stream
 * reads and replaces, so saves and submits update what was last loaded.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.model2.GameEvent
import com.pritelor.library.feature.surveys.model2.LinkedObject
import com.pritelor.library.feature.surveys.model2.SurveyResultDTO
import com.pritelor.library.feature.surveys.view.listener.SurveyViewListener
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItem
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * Loads the surveys linked to the object the view asks for, saves each answer as it is given and
 * submits surveys. The surveys are reloaded when the view sends a new linked object or reports a
 * login; logged-out users get the login state.
 */
open class SurveyPresenterImpl(
        private val presenterComponent: SurveysComponent,
        private val gameEvent: GameEvent,
        private val surveyMapper: SurveyMapper
) : SurveyPresenter() {

    /**
     * Holds the three subscriptions made in attach, so that detach can end them together.
     */
    private val disposables = CompositeDisposable()

    /** The rows last shown; answers and submits are applied to them. */
    @Volatile
    private var items: List<SurveyItem> = emptyList()

    override fun attach(view: SurveyView) {
        super.attach(view)
        // startWith(false) lets the first linked object load before submitEnabled emits. After
        // that, each submitEnabled value reloads the last linked object, and switchMap drops any
        // load still running when a new one starts.
        disposables.add(
                Observable.combineLatest(
                        view.options,
                        view.submitEnabled.startWith(false),
                        BiFunction<LinkedObjectViewModel, Boolean, LinkedObjectViewModel> { linked, _ -> linked })
                        .switchMap { load(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { render(it) })
        // concatMap saves answers one at a time in the order given, so each update of items starts
        // from the previous one.
        disposables.add(
                view.answers
                        .concatMap { saveAnswer(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { render(it) })
        disposables.add(
                view.submitRequests
                        .concatMap { submit(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { render(it) })
    }

    override fun detach() {
        // clear disposes the subscriptions but keeps the container usable, so a later attach can
        // add new ones.
        disposables.clear()
        super.detach()
    }

    private fun render(state: SurveyViewListener) {
        getView()?.setListener(state)
    }

    private fun load(linked: LinkedObjectViewModel): Observable<SurveyViewListener> {
        // A logged-out user gets only the login state, and no surveys are requested.
        if (!AttendeeApi.getInstance().isLoggedIn) {
            return Observable.just(SurveyViewListener(isLoginRequired = true))
        }
        return presenterComponent.surveyListPresenter
                .surveysObservable(LinkedObject(linked.type, linked.id))
                .subscribeOn(Schedulers.io())
                .map { result ->
                    when (result) {
                        is SurveyResultDTO.Success -> {
                            // Only a Success replaces the stored rows, so after an Error later
                            // answers and submits still apply to the previous rows.
                            items = surveyMapper.toSurveyViewModels(result.surveys)
                            SurveyViewListener(surveys = items)
                        }
                        is SurveyResultDTO.Error ->
                            SurveyViewListener(error = result.reason ?: IllegalStateException("Surveys could not be loaded"))
                        else -> SurveyViewListener()
                    }
                }
                .startWith(SurveyViewListener(isLoading = true))
    }

    private fun saveAnswer(answer: AnswerViewModel<*>): Observable<SurveyViewListener> {
        // When the mapper gives no DTO, the answer is neither saved nor rendered.
        val dto = surveyMapper.toAnswerDto(answer) ?: return Observable.empty()
        return presenterComponent.surveyDetailPresenter
                .saveAnswer(dto)
                .subscribeOn(Schedulers.io())
                .andThen(Observable.fromCallable {
                    // A row for which the mapper returns null stays as it was.
                    items = items.map { surveyMapper.applyAnswer(it, answer) ?: it }
                    SurveyViewListener(surveys = items)
                })
                .onErrorResumeNext { error: Throwable ->
                    Logger.warn(TAG, "Saving the survey answer failed", error)
                    // Returning empty instead of the error keeps the answer subscription alive, so
                    // a failed save is only logged and the rows stay unchanged.
                    Observable.empty<SurveyViewListener>()
                }
    }

    private fun submit(request: SubmitViewModel): Observable<SurveyViewListener> {
        return presenterComponent.surveySubmitPresenter
                .submit(surveyMapper.toSubmitDto(request))
                .subscribeOn(Schedulers.io())
                .map { submitted ->
                    val linked = request.linkedObjects.firstOrNull()
                    // Only the first linked object is reported, and with no linked objects both
                    // type and id are null. This happens before the view is updated.
                    gameEvent.surveySubmitted(submitted.surveyId, linked?.type, linked?.id)
                    items = items.map {
                        // The submit row is found by survey id and by an equal linked object list,
                        // compared element by element.
                        if (it is SubmitViewModel && it.surveyId == request.surveyId && it.linkedObjects == request.linkedObjects) {
                            surveyMapper.toSubmitViewModel(submitted)
                        } else {
                            it
                        }
                    }
                    SurveyViewListener(surveys = items)
                }
                .toObservable()
                .onErrorResumeNext { error: Throwable ->
                    Logger.warn(TAG, "Submitting the survey failed", error)
                    // As with saving, a failed submit is only logged, so later submits still reach
                    // this stream.
                    Observable.empty<SurveyViewListener>()
                }
    }

    private companion object {
        const val TAG = "SurveyPresenter"
    }
}
