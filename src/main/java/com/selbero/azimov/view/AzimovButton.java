/*
 * Gives every button, built in code or inflated from XML, the app's custom font by calling
 * CustomFontManager after the superclass constructor has set the view up.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selbero.azimov.util.CustomFontManager;

/**
 * The app's button: a Button that carries the app's custom font.
 */
public class AzimovButton extends AppCompatButton {

    public AzimovButton(Context context) {
        super(context);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    /**
     * @param typeface the typeface set before the custom font is applied
     */
    public AzimovButton(Context context, Typeface typeface) {
        super(context);
        // Set before applyFont, so the custom font call comes after this typeface and isn't
        // replaced by it.
        setTypeface(typeface);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontManager.getInstance(context).applyFont(this);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontManager.getInstance(context).applyFont(this);
    }
}
