/*
 * Base fragment that shows a view model's list state in a RecyclerView, with an EmptyView as the
 * fallback. onViewCreated builds the list, onStart subscribes to the view model's state and
 * renders each state on the main thread, and onStop clears that subscription together with any
 * pending list-update handling. Rendering picks loading, error, empty or items. The items case
 * submits the list to the adapter and, once the diff is applied, restores a scroll position.
 * Subclasses provide the views, the view model, the adapter through setListAdapter, and hooks for
 * saving the scroll position and reacting to loaded data.
 */
package com.pritelor.mvi.view;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.mvp.MvpView;
import com.pritelor.mvi.intent.MviIntent;
import com.pritelor.mvi.viewmodel.MviViewModel;
import com.pritelor.mvi.viewmodel.Reducer;
import com.pritelor.mvi.viewmodel.ViewState;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.rxkotlin.SubscribersKt;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public abstract class MviFragment<VM, I extends MviIntent, S extends ViewState<VM>, PS extends Reducer<S>> extends BaseFragment implements MvpView {

    protected LinearLayoutManager layoutManager;

    protected RecyclerView recyclerView;

    protected EmptyView emptyView;

    protected DiffListAdapter<VM> listAdapter;

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setLayoutManager(new LinearLayoutManager(this.getContext()) {

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        this.getLayoutManager().setItemPrefetchEnabled(true);
        this.setRecyclerView(this.createRecyclerView(view));
        this.getRecyclerView().setLayoutManager(this.getLayoutManager());
        // The adapter is attached here and used again in showItems, so a subclass has to call
        // setListAdapter before this point.
        this.getRecyclerView().setAdapter(this.getListAdapter());
        this.getRecyclerView().setNestedScrollingEnabled(true);
        this.getRecyclerView().setPreserveFocusAfterLayout(true);

        DividerItemDecoration divider = new DividerItemDecoration(this.getRecyclerView().getContext(), this.getLayoutManager().getOrientation());
        this.getRecyclerView().addItemDecoration(divider);
        this.setEmptyView(this.createEmptyView(view));
    }

    public abstract RecyclerView createRecyclerView(View view);

    public abstract EmptyView createEmptyView(View view);

    public abstract void saveScrollPosition(int position);

    protected LinearLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    protected void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    protected void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    protected EmptyView getEmptyView() {
        return this.emptyView;
    }

    protected void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    protected DiffListAdapter<VM> getListAdapter() {
        return this.listAdapter;
    }

    protected void setListAdapter(DiffListAdapter<VM> listAdapter) {
        this.listAdapter = listAdapter;
    }

    protected CompositeDisposable getDisposables() {
        return this.disposables;
    }

    public abstract MviViewModel<I, S, PS> getViewModel();

    public abstract void onDataLoaded();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is RecyclerView.NO_POSITION (-1) when no item is visible, and that value is passed
        // on unchanged.
        int positionIndex = this.getLayoutManager().findFirstVisibleItemPosition();
        this.saveScrollPosition(positionIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        CompositeDisposable disposables = this.getDisposables();
        // The subscription is made on each start. getState is a BehaviorSubject, so a restarted
        // fragment gets the latest state at once and renders it.
        Disposable disposable = this.getViewModel().getState().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<S>() {
            public final void onState(S state) {
                MviFragment.this.render(state);
            }

            @Override
            public void accept(S state) {
                onState(state);
            }
        });
        // Collected here so that onStop can end the subscription.
        DisposableKt.plusAssign(disposables, disposable);
    }

    /**
     * The checks run in a fixed priority. A state that is loading and also carries an error shows
     * loading, and an error hides any items the state holds.
     */
    protected void render(S viewState) {
        if (viewState.isLoading()) {
            this.showLoading();
        } else if (viewState.getError() != null) {
            this.showError();
        } else if (viewState.getItems().isEmpty()) {
            this.showEmpty();
        } else if (!viewState.getItems().isEmpty()) {
            this.showItems(viewState);
        }
    }

    protected void showError() {
        this.getEmptyView().setState(-1);
        this.getEmptyView().setVisibility(View.VISIBLE);
        this.getRecyclerView().setVisibility(View.GONE);
    }

    protected void showEmpty() {
        this.getEmptyView().setState(0);
        this.getEmptyView().setVisibility(View.VISIBLE);
        this.getRecyclerView().setVisibility(View.GONE);
    }

    protected void showLoading() {
        this.getEmptyView().setState(1);
        this.getEmptyView().setVisibility(View.VISIBLE);
        this.getRecyclerView().setVisibility(View.GONE);
    }

    protected void showItems(final S viewState) {

        // The EmptyView is reset to the empty-case code while it is hidden.
        this.getEmptyView().setState(0);
        this.getEmptyView().setVisibility(View.GONE);
        this.getRecyclerView().setVisibility(View.VISIBLE);

        // Captured before the list changes, so the completion step knows whether the list was at
        // its top. The value is -1 when nothing was visible.
        final int position = this.getLayoutManager().findFirstVisibleItemPosition();
        // Any failure in the list update switches the screen to the error view.
        final class ErrorConsumer extends Lambda implements Function1 {

            ErrorConsumer() {
                super(1);
            }

            public final void onError(Throwable it) {
                MviFragment.this.showError();
            }

            @Override
            public Object invoke(Object error) {
                this.onError((Throwable) error);
                return Unit.INSTANCE;
            }
        }


        // Restores the scroll position once the list has been updated.
        final class ScrollPositionAction extends Lambda implements Function0 {

            ScrollPositionAction() {
                super(0);
            }

            /**
             * Runs after the adapter has applied the diff. A position carried by the state wins
             * and is the only case that calls onDataLoaded. Without one, a list whose first
             * visible item was 0 before the update is scrolled back to 0. For example, with a null
             * position, a captured 0 scrolls to the top, while a captured 5 or -1 leaves the
             * scroll alone.
             */
            public final void applyScrollPosition() {
                Integer scrollPosition = viewState.getScrollPosition();
                if (scrollPosition != null) {
                    int scrollPosition1 = scrollPosition.intValue();

                    MviFragment.this.getLayoutManager().scrollToPosition(scrollPosition1);
                    MviFragment.this.onDataLoaded();
                }
                if (viewState.getScrollPosition() == null && position == 0) {
                    MviFragment.this.getLayoutManager().scrollToPosition(0);
                }
            }


            @Override
            public Object invoke() {
                this.applyScrollPosition();
                return Unit.INSTANCE;
            }


        }

        CompositeDisposable disposables = this.getDisposables();
        Completable completable = this.getListAdapter().submitList(viewState.getItems());
        Disposable disposable = SubscribersKt.subscribeBy(completable, new ErrorConsumer(), new ScrollPositionAction());
        // Added to the same set as the state subscription, so onStop also drops this completion
        // handling if the diff has not finished.
        DisposableKt.plusAssign(disposables, disposable);
    }


    @Override
    public void onStop() {
        super.onStop();
        // clear, unlike dispose, leaves the CompositeDisposable usable for the next onStart.
        this.getDisposables().clear();
    }

    public MviFragment() {
        super();
    }
}
