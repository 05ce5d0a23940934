/*
 * Receives a screen's lifecycle from attach to detach, including state restore and save, and may
 * consume the back key before the screen handles it.
 */
package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * A helper that a screen hands its lifecycle to, step by step.
 */
public interface LifecycleDelegate {
    void onAttach();

    void onCreate(Bundle savedInstanceState);

    void onRestore(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onSaveState(Bundle outState);

    void onDestroy();

    void onDetach();

    /** @return true when the back key was consumed */
    boolean onBackPressed();
}
