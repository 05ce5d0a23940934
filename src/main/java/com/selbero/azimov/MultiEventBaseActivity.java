/*
 * Sets the multi-event base layout as the content view, then has the shared activity helper set up
 * the action bar; subclasses add their fragment after calling super.
 */
package com.selbero.azimov;

import android.os.Bundle;

/**
 * Base of the multi-event picker screens: an action bar over one container (R.id.layout) that
 * the subclass fills with its fragment.
 */
public class MultiEventBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_event_base_activity);
        activityHelper.setupActionBar();
    }
}
