/*
 * Receives each of the owning activity's lifecycle calls, including low memory and instance state
 * save and restore, and may consume the back key before the activity handles it.
 */
package com.selbero.azimov.manager;

import android.os.Bundle;

/**
 * A helper that follows the lifecycle of the activity that owns it: the activity hands each of
 * its lifecycle calls and the back key on to it.
 */
public interface ViewManagerLifecycle {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    /** @return true when the back key was consumed */
    boolean onBackPressed();
}
