/*
 * Applies the app's custom font to a single text view through the shared CustomFontManager.
 */
package com.selbero.azimov.util;

import android.widget.TextView;

/**
 * Text view helpers.
 */
public class TextViewUtils {

    private TextViewUtils() {
    }

    /** Gives the view the app's custom font, keeping its style. */
    public static void applyStyle(TextView view) {
        if (view != null) {
            CustomFontManager.getInstance(view.getContext()).applyFont(view);
        }
    }
}
