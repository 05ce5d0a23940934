/*
 * Applies the app's custom font to every text view, whichever constructor builds it, by calling
 * CustomFontManager after the superclass constructor.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.util.CustomFontManager;

/**
 * The app's text view: a TextView that carries the app's custom font.
 */
public class AzimovTextView extends AppCompatTextView {

    public AzimovTextView(Context context) {
        super(context);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    /**
     * @param style a Typeface style (Typeface.BOLD, ...) applied before the custom font
     */
    public AzimovTextView(Context context, int style) {
        super(context);
        // A null typeface with a style makes TextView use the default family in that style, for
        // example bold, before the custom font is applied.
        setTypeface(null, style);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontManager.getInstance(context).applyFont(this);
    }
}
