package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.selbero.azimov.data.ThemeLookup;

/**
 * Applies the app's custom typeface (theme string "custom_font": a font file in assets/fonts/,
 * e.g. "Lato.ttf") to text views. Without one the system typeface stays.
 */
public class CustomFontManager {

    private static CustomFontManager instance;

    private final Typeface typeface;

    private CustomFontManager(Context context) {
        Typeface loaded = null;
        String font = ThemeLookup.getStringValue("custom_font", false);
        if (!TextUtils.isEmpty(font)) {
            try {
                loaded = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            } catch (RuntimeException e) {
                Logger.error("CustomFontManager", "cannot load font " + font, e);
            }
        }
        typeface = loaded;
    }

    public static synchronized CustomFontManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomFontManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Sets the custom typeface on the view, keeping the view's current style (bold, italic). */
    public void applyFont(TextView view) {
        if (view == null || typeface == null) {
            return;
        }
        Typeface current = view.getTypeface();
        view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
    }

    /** Sets the custom typeface (or the system one) with the given style (Typeface.BOLD ...). */
    public void applyFontStyle(TextView view, int style) {
        if (view == null) {
            return;
        }
        view.setTypeface(typeface != null ? typeface : view.getTypeface(), style);
    }
}
