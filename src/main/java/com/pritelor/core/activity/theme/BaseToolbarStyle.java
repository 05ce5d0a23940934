/*
 * Reads toolbar colours from colour resources through ThemeLookup and derives the background from
 * the toolbar colour. A subclass that overrides getToolbarColor therefore changes both the status
 * bar and the action bar background.
 */
package com.pritelor.core.activity.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;

/**
 * The toolbar colours of an activity, read from the app theme (actionbar_bg,
 * actionbar_textColor). Subclasses use other colour resources.
 */
public class BaseToolbarStyle {

    private final AppCompatActivity activity;

    public BaseToolbarStyle(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Subclasses resolve their own colour resources against this activity.
     */
    protected Context getContext() {
        return activity;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public int getToolbarTextColor() {
        return ThemeLookup.getColorResource(getContext(), R.color.actionbar_textColor);
    }

    /**
     * Null when the theme gives no toolbar colour.
     */
    public Integer getToolbarColor() {
        return ThemeLookup.getColorResource(getContext(), R.color.actionbar_bg);
    }

    public Drawable getToolbarBackground() {
        Integer color = getToolbarColor();
        // A new drawable is built on each call. No colour gives no background, which
        // ActivityCallback then skips.
        return color == null ? null : new ColorDrawable(color);
    }
}
