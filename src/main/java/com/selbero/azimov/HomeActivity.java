/*
 * Opens the sign-in screen. After the base layout is set up, it builds the fragment for the
 * "/login" navigation path and places it in the content container, passing the path's URI as the
 * "navigation" argument. If no fragment can be built for that path, the activity closes itself
 * instead of showing an empty screen.
 */
package com.selbero.azimov;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.navigation.Nav;

/**
 * The sign-in screen, opened when the user must log in (no sync token, or the server answered
 * 401): the base layout holding the fragment of the "/login" path.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBaseLayout();

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment already placed.
        if (savedInstanceState == null) {
            Nav login = new Nav("/login");
            Fragment fragment = login.createFragment();
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putParcelable("navigation", login.toUri());
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            } else {
                finish();
            }
        }
    }
}
