/*
 * Hosts the about screen: after the base layout is set up, each onCreate puts a new AboutFragment
 * into the content container, replacing whatever was there.
 */
package com.selbero.azimov.multievent;

import android.os.Bundle;

import com.selbero.azimov.R;
import com.selbero.azimov.BaseActivity;
import com.selbero.azimov.fragments.AboutFragment;

public class MultiEventAbout_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBaseLayout();

        final AboutFragment fragment = new AboutFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment).commit();
    }
}
