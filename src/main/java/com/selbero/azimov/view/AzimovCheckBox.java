/*
 * Applies the app's custom font to every check box, whichever constructor builds it, by calling
 * CustomFontManager once the superclass constructor has read the attributes and style.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.selbero.azimov.util.CustomFontManager;

/**
 * The app's check box: a CheckBox that carries the app's custom font.
 */
public class AzimovCheckBox extends AppCompatCheckBox {

    public AzimovCheckBox(Context context) {
        super(context);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontManager.getInstance(context).applyFont(this);
    }
}
