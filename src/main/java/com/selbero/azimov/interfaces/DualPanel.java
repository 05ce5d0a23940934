/*
 * Receives each of the activity's lifecycle calls, including state save and restore, activity
 * results and low memory, so the panel controller can follow the activity. The activity also lets
 * it take the back key first.
 */
package com.selbero.azimov.interfaces;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.navigation.container.FragmentContainer;

/**
 * The controller of the main screen's one or two panels: it follows the activity's lifecycle and
 * shows the screens navigated to.
 */
public interface DualPanel {
    void onCreate(Bundle bundle);

    void onPostCreate(Bundle bundle);

    void onSaveInstanceState(Bundle bundle);

    void onRestoreInstanceState(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** @return true when the back key was consumed */
    boolean onBackPressed();

    /** @return true when two panels show side by side */
    boolean isDualPane();

    /**
     * There are two navigate overloads: this one takes a bare fragment, the next one a fragment
     * container.
     */
    void navigate(Fragment fragment);

    void navigate(FragmentContainer container);
}
