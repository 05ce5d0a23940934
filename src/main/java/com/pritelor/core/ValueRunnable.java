/*
 * Runnable that calls execute with the value last given to setValue, or null if none was set.
 */
package com.pritelor.core;

public abstract class ValueRunnable<T> implements Runnable {
    private T value;

    protected abstract void execute(T value);

    public final void setValue(T value) {
        this.value = value;
    }

    @Override
    public final void run() {
        this.execute(this.value);
    }
}
