package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.e.a.e;

import com.selbero.azimov.AppResources;

/**
 * Plain activity that only inflates the debug layout.
 */
public class Debug_Activity extends e {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.debug_activity);
    }

}
