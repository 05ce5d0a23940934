package com.selbero.azimov.view;

import android.app.Activity;
import android.widget.MediaController;

/**
 * Controller View.
 */
public class ControllerView extends MediaController {

    public ControllerView(Activity c) {
        super(c);
    }

    /**
     * Empty on purpose, so the controls stay visible when MediaController asks to hide them.
     */
    @Override
    public void hide() {
        // ignore automatic hide requests
    }

    /**
     * Hide the controls.
     */
    public void hideControls() {
        // This is the only way to really hide the controls.
        super.hide();
    }
}
