/*
 * Applies the app's custom font to every edit text, whichever constructor builds it, by calling
 * CustomFontManager once the superclass constructor has read the attributes and style.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.selbero.azimov.util.CustomFontManager;

/**
 * The app's edit text: a EditText that carries the app's custom font.
 */
public class AzimovEditText extends AppCompatEditText {

    public AzimovEditText(Context context) {
        super(context);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontManager.getInstance(context).applyFont(this);
    }
}
