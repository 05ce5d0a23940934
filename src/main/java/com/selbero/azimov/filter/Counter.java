/*
 * Holds an int count fixed by the constructor, overriding the zero initializer; getCount only
 * reads it.
 */
package com.selbero.azimov.filter;

public class Counter {

    private int count = 0;

    public Counter(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
