/*
 * Turns user changes to a SeekBar into an Observable of progress values. Subscribing installs a
 * Listener that forwards progress the user makes, and disposing the subscription clears the seek
 * bar's listener. The seek bar holds only one listener at a time, so a new subscription cuts off
 * the previous one.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import android.widget.SeekBar
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

/**
 * Emits the value of the seek bar each time the user moves it. The listener replaces any
 * listener already set on the seek bar and is removed on dispose.
 */
class DiscreteSeekBarObservable(private val seekBar: SeekBar) : Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // onSubscribe must come before onError, so an already empty disposable is handed over
            // first.
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException(
                    "Expected to be called on the main thread but was " + Thread.currentThread().name))
            return
        }
        val listener = Listener(seekBar, observer)
        observer.onSubscribe(listener)
        seekBar.setOnSeekBarChangeListener(listener)
    }

    private class Listener(
            private val seekBar: SeekBar,
            private val observer: Observer<in Int>
    ) : MainThreadDisposable(), SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // fromUser drops changes made by setProgress in code. isDisposed stops values that
            // arrive after dispose but before onDispose has run on the main thread.
            if (fromUser && !isDisposed) {
                observer.onNext(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}

        override fun onDispose() {
            seekBar.setOnSeekBarChangeListener(null)
        }
    }
}
