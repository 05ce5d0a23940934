/*
 * Activity that only inflates the debug_activity layout when it is created and holds no state of
 * its own.
 */
package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;

public class Debug_Activity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
    }

}
