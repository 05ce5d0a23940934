/*
 * Turns a stream of intents into a stream of states. Intents pushed through processIntent go into
 * a BehaviorSubject. A pipeline built on the first getState call starts with the initial intent,
 * maps each intent to partial states with mapIntent, and folds them over the initial state using
 * each partial state's reduce. The states feed a BehaviorSubject handed to the view, and the
 * pipeline's subscription is disposed in onCleared.
 */
package com.pritelor.mvi.viewmodel;

import androidx.lifecycle.ViewModel;

import com.pritelor.mvi.intent.MviIntent;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public abstract class MviViewModel<I extends MviIntent, S extends MviState, PS extends Reducer<S>> extends ViewModel {

    /**
     * Holds only the latest intent, so intents sent before the first getState collapse to the last
     * one. The pipeline receives it right after the initial intent.
     */
    private final BehaviorSubject<I> intentSubject = BehaviorSubject.create();

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Lazy stateLazy;

    public MviViewModel() {

        // Because the build is lazy, the subclass's getInitialIntent, getInitialState and
        // mapIntent are first called on the first getState, after construction has finished.
        stateLazy = LazyKt.lazy(new Function0<BehaviorSubject<S>>(){

            @Override
            public BehaviorSubject<S> invoke() {
                return createStateSubject();
            }

            public final BehaviorSubject<S> createStateSubject() {
                BehaviorSubject<S> stateSubject = BehaviorSubject.create();

                // flatMap merges partial states from different intents as they arrive, so output
                // from one intent can interleave with output from a later one. scan emits the
                // initial state first, then each reduced state.
                MviViewModel.this.getIntentSubject()
                    .startWith(MviViewModel.this.getInitialIntent())
                    .flatMap(new Function1Adapter<I, Observable<PS>>(new MapIntentReference(MviViewModel.this)))
                  .scan(MviViewModel.this.getInitialState(), ReduceStateFunction.INSTANCE)
                  .subscribeOn(Schedulers.io())
                  .doOnSubscribe(new Consumer<Disposable>() {
                      @Override
                      public void accept(Disposable d) {
                          disposables.add(d);
                      }
                  })
                  .subscribe(stateSubject);
                return stateSubject;
            }
        });
    }

    /**
     * Maps the intent [i] to zero or more partial view states [ps].
     */
    protected abstract Observable<PS> mapIntent(I i);

    /**
     * The [Observable state], passed to the view.
     */
    public final BehaviorSubject<S> getState() {
        return ((BehaviorSubject<S>)stateLazy.getValue());
    }

    protected abstract I getInitialIntent();

    protected abstract S getInitialState();

    protected BehaviorSubject<I> getIntentSubject() {
        return intentSubject;
    }

    public final void processIntent(I intent) {
        this.getIntentSubject().onNext(intent);
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
        super.onCleared();
    }


}
