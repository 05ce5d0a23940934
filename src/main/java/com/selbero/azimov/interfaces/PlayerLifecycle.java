package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * A media player that follows the lifecycle of the screen showing it.
 */
public interface PlayerLifecycle {
    void onCreate(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle bundle);

    void onRestoreInstanceState(Bundle bundle);

    /** @return true when the back key was consumed */
    boolean onBackPressed();

    boolean isPlaying();

    void pause();
}
