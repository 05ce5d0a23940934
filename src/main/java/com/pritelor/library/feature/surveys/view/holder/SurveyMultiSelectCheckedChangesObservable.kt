/*
 * Emits an (option id, checked) pair whenever one of the given buttons changes state. Subscription
 * must happen on the main thread. It installs one shared listener on every button, replacing any
 * earlier listener, and disposing removes the listener from all of them.
 */
package com.pritelor.library.feature.surveys.view.holder

import io.reactivex.Observable
import io.reactivex.Observer
import android.os.Looper
import android.widget.CompoundButton
import com.pritelor.library.feature.surveys.view.model.ChoiceViewModel

internal class SurveyMultiSelectCheckedChangesObservable(
        private val compoundButtons: List<CompoundButton>
) : Observable<Pair<String, Boolean>>() {
    override fun subscribeActual(
            observer: Observer<in Pair<String, Boolean>>
    ) {
        if (!checkOnMainThread(observer)) {
            return
        }
        val listener = CheckedChangeListener(compoundButtons, observer)
        observer.onSubscribe(listener)
        compoundButtons.forEach { it.setOnCheckedChangeListener(listener) }
    }

    internal class CheckedChangeListener(
            private val compoundButtons: List<CompoundButton>,
            private val observer: Observer<in Pair<String, Boolean>>
    ) : io.reactivex.android.MainThreadDisposable(),
            CompoundButton.OnCheckedChangeListener {
        override fun onDispose() {
            compoundButtons.forEach { it.setOnCheckedChangeListener(null) }
        }

        /**
         * Buttons whose tag is not a ChoiceViewModel are ignored, and nothing is sent after
         * disposal.
         */
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            if (!isDisposed && compoundButton.tag is ChoiceViewModel) {
                val choice = compoundButton.tag as ChoiceViewModel
                observer.onNext(Pair(choice.id, isChecked))
            }
        }
    }

    /**
     * Off the main thread, the observer still gets a disposable, as the Observer contract requires
     * before onError, and then an error naming the thread; no listeners are installed.
     */
    private fun <T> checkOnMainThread(observer: Observer<T>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(io.reactivex.disposables.Disposables.empty())
            val thread = Thread.currentThread()
            val message = "Expected to be called on the main thread but was " + thread.name
            observer.onError(IllegalStateException(message))
            return false
        }
        return true
    }
}
