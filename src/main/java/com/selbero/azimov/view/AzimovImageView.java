/*
 * Adds nothing to AppCompatImageView: each constructor only forwards to the superclass, and unlike
 * the text widgets beside it no custom font is applied.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view, the image counterpart of the other Azimov* widgets.
 */
public class AzimovImageView extends AppCompatImageView {

    public AzimovImageView(Context context) {
        super(context);
    }

    public AzimovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
