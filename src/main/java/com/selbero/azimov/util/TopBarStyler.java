/*
 * Colors a top bar in two steps. A stroke view with id rel_top_bar_stroke gets the stroke color;
 * it is found by searching the given group's parent and that parent's descendants. The given group
 * itself then gets the bar background color.
 */
package com.selbero.azimov.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;

/**
 * Top bar styler.
 *
 *
 */

public class TopBarStyler {

    private static final String TAG = TopBarStyler.class.toString();

    /**
     * Apply the top bar style
     * @param v
     */
    public static void applyTopBarStyle(ViewGroup v){
        // This is null when the group is null, has no ViewGroup parent, or no such view exists. In
        // those cases only the group's own background is set.
        View parent = findTopBar(v);
        if(null != parent){
            Drawable d = ThemeLookup.DrawableBuilder.ofResource(R.color.topbar_strokeColor).getDrawable();
            ResourceHelper.setBackground(parent, d);
        }

        Drawable main = ThemeLookup.DrawableBuilder.ofResource(R.color.topbar_bgColor).getDrawable();
        ResourceHelper.setBackground(v, main);
    }

    private static View findTopBar(ViewGroup rootView) {
        View output = null;
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (null != parent) {
                if (parent instanceof ViewGroup) {
                    output = ((ViewGroup) parent).findViewById(R.id.rel_top_bar_stroke);
                }
            }
        }
        return output;
    }

}
