/*
 * Narrows LifecycleListener for a media player. The lifecycle and back methods are declared again
 * without defaults, so every implementation must provide them. Playback state is exposed through
 * isPlaying and pause.
 */
package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * A media player that follows the lifecycle of the screen showing it (it is registered as one of
 * the screen's lifecycle listeners).
 */
public interface PlayerLifecycle extends LifecycleListener {
    @Override
    void onCreate(Bundle bundle);

    @Override
    void onStart();

    @Override
    void onResume();

    @Override
    void onPause();

    @Override
    void onStop();

    @Override
    void onDestroy();

    @Override
    void onLowMemory();

    @Override
    void onSaveInstanceState(Bundle bundle);

    @Override
    void onRestoreInstanceState(Bundle bundle);

    /** @return true when the back key was consumed */
    @Override
    boolean onBackPressed();

    boolean isPlaying();

    void pause();

    /** A playing player is active: the back key stops it first. */
    @Override
    default boolean isActive() {
        // Overrides the listener default of false, so a paused or stopped player reports itself
        // inactive.
        return isPlaying();
    }
}
