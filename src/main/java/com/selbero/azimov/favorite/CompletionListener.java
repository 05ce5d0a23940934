package com.selbero.azimov.favorite;

/**
 * A simple interface to define a callback
 * 
 */
public interface CompletionListener
{
    /**
     * Called once the work has finished.
     */
    void onDone();
}
