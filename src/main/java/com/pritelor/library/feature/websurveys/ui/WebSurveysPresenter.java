/*
 * Drives the web surveys screen: loadContent shows a login state when the attendee is signed out,
 * an error state without internet, and otherwise loads surveys. The survey stream is cached and
 * split into a pending section and, when settings enable it, a completed section. Each section
 * becomes one category list or one empty-state item, and the sections are joined into a single
 * list delivered on the main thread. attach registers for login events, which rerun loadContent;
 * detach unregisters and cancels running loads. View calls are skipped when getView returns null.
 */
package com.pritelor.library.feature.websurveys.ui;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pritelor.core.presenter.WeakViewPresenter;
import com.pritelor.websurveys.WebSurveyStrings;
import com.pritelor.websurveys.WebSurveysComponent;
import com.pritelor.websurveys.model.WebSurvey;
import com.pritelor.websurveys.model.WebSurveyDataSource;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ApiAuth;

import java.util.List;

public class WebSurveysPresenter extends WeakViewPresenter<WebSurveysView> {

    private final AttendeeApi attendeeApi;

    private final String tag = "WebSurveysPresenter";

    /**
     * Holds the load subscriptions so detach can cancel them.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final WebSurveyStrings strings;

    private final WebSurveyDataSource repository;

    public WebSurveysPresenter(WebSurveysComponent component, AttendeeApi attendeeApi) {
        this.strings = component.getPresenterDependency();
        this.repository = component.getSurveyRepository();
        this.attendeeApi = attendeeApi;
    }


    @Override
    public void attach(WebSurveysView view) {
        super.attach(view);
        // Lets onAttendeeLogin receive login state events while a view is attached.
        EventHub.BusProvider.register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventHub.BusProvider.unregister(this);
        // clear rather than dispose keeps the container usable, so a later attach can add new
        // loads.
        this.disposables.clear();
    }


    public void loadContent() {
        WebSurveysView view = getView();
        if (view != null) {
            // onStart runs before the branch, so the view is told of a start even when a login or
            // error state follows.
            view.onStart();

            if (!attendeeApi.isLoggedIn()) {
                showLogin();
            } else if (!ApiAuth.requireInternet()) {
                showError();
            } else {
                loadSurveys();
            }
        }
    }

    protected void loadSurveys() {
        // cache lets both section pipelines share one upstream subscription, so the repository is
        // queried once, not once per section.
        Flowable<WebSurvey> surveyFlowable = repository.getSurveys().cache();

        Flowable<WebSurveyListItem> pendingFlowable = buildSurveyFlowable(surveyFlowable, false);

        Flowable<WebSurveyListItem> completedFlowable;

        if (strings.isCompletedTabEnabled()) {
            completedFlowable = buildSurveyFlowable(surveyFlowable, true);
        } else {
            // An empty stream keeps concatWith valid; the result then holds only the pending item.
            completedFlowable = Flowable.empty();
        }

        // concatWith puts pending before completed, and toList waits for both to finish, so the
        // view gets one list of one or two items.
        io.reactivex.disposables.Disposable disposable = pendingFlowable
                .concatWith(completedFlowable)
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<WebSurveyListItem>>() {
                       @Override
                       public void accept(List<WebSurveyListItem> webSurveyListItems) {
                           WebSurveysView view = getView();
                           if (view != null) {
                               view.onSuccess(webSurveyListItems);
                               view.onComplete();
                           }
                       }
                   },
                        new Consumer<Throwable>() {
                            @Override public void accept(Throwable it) {
                                // A failure in either section or in the repository ends the whole
                                // load in the error state, and no partial list reaches the view.
                                Log.d(tag, "load: " + it.getMessage());
                                WebSurveysPresenter.this.showError();
                            }
                        });

        disposables.add(disposable);
    }

    /**
     * Picks the title, image and texts for the section, then builds a stream that emits exactly
     * one item: three matching surveys give one ListModel with three entries, and none gives one
     * EmptyModel.
     */
    private Flowable<WebSurveyListItem> buildSurveyFlowable(Flowable<WebSurvey> surveyFlowable, boolean isComplete) {
        String title;
        if (isComplete) {
            title = strings.getCompletedTabTitle();
        } else {
            title = strings.getPendingTabTitle();
        }

        Drawable emptyImage;
        if (isComplete) {
            emptyImage = strings.getCompletedEmptyImage();
        } else {
            emptyImage = strings.getPendingEmptyImage();
        }

        String emptyTitle;
        if (isComplete) {
            emptyTitle = strings.getCompletedEmptyTitle();
        } else {
            emptyTitle = strings.getPendingEmptyTitle();
        }

        String emptySubtitle;
        if (isComplete) {
            emptySubtitle = strings.getCompletedEmptySubtitle();
        } else {
            emptySubtitle = strings.getPendingEmptySubtitle();
        }

        // one list item per category, or an empty-state item when no survey matches
        return surveyFlowable
                .filter(new SurveyCompletionFilter(isComplete))
                .map(SurveyToModelMapper.INSTANCE)
                .toList()
                .toFlowable()
                .flatMap(NonEmptyListMapper.INSTANCE)
                .map(new CategoryMapper(title))
                .defaultIfEmpty(new WebSurveyListItem.EmptyModel(title, emptyImage, emptyTitle, emptySubtitle));
    }

    public void showError() {
        WebSurveysView view = getView();
        if (view != null) {
            view.showErrorState(strings.getErrorImage(), strings.getErrorTitle(), strings.getErrorSubtitle(), strings.getErrorButtonTitle());
        }
    }

    public void showLogin() {
        WebSurveysView view = getView();
        if (view != null) {
            view.showLoginState(strings.getLoginImage(), strings.getLoginTitle(), strings.getLoginSubtitle(), strings.getLoginButtonTitle());
        }
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginStateEvent onAttendeeLogin) {
        // Each login state event reruns loadContent, so the login check is repeated against the
        // current state.
        loadContent();
    }
}
