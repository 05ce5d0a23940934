/*
 * A radio button that gets the shared custom font applied as soon as it is constructed.
 */
package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.selbero.azimov.util.CustomFontManager;

/**
 * AzimovRadioButton.
 */
public class AzimovRadioButton extends AppCompatRadioButton {

    public AzimovRadioButton(Context context) {
        super(context);
        CustomFontManager.getInstance(context).applyFont(this);
    }
}
