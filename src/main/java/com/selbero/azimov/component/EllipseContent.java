package com.selbero.azimov.component;

import android.view.View;

/**
 * The "more" view an EllipseFlowLayout shows at the end of a row that does not fit.
 */
public interface EllipseContent {

    /** The view to show as the ellipse. */
    View getView();

    /** Tells the view how many items the ellipse stands for. */
    void setEllipseSize(int size);
}
