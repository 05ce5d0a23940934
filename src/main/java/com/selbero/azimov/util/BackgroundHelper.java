/*
 * Paints a fragment's root view with the default main background color. The static entry point
 * goes through one lazily built instance, which keeps the context taken from Controller on first
 * use. That instance builds the drawable through ThemeLookup for ResourceHelper to set. It also
 * offers an upper-casing helper that ignores the device locale.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;

import java.util.Locale;

/**
 * Helper for applying the default background
 *
 *
 */

public class BackgroundHelper {
    private final Context context;
    private static BackgroundHelper instance;

    private BackgroundHelper(){
        this.context = Controller.getContext();
    }

    private static BackgroundHelper getInstance(){
        if(null == instance){
            instance = new BackgroundHelper();
        }
        return instance;
    }

    /**
     * Locale.US gives the same result on every device language; for example, "title" stays "TITLE"
     * instead of the Turkish "TİTLE". A null input returns null.
     */
    public static String toUpper(String input){
        if(null != input){
            return input.toUpperCase(Locale.US);
        }
        return null;
    }

    public static void applyDefaultBackground(androidx.fragment.app.Fragment f){
        BackgroundHelper.getInstance().applyBackground(f);
    }

    private void applyBackground(androidx.fragment.app.Fragment d){
        Drawable bgDrawable = ThemeLookup.DrawableBuilder.create(context).withResId(R.color.default_main_bg).getDrawable();
        ResourceHelper.setBackground(d.getView(), bgDrawable);
    }
}
