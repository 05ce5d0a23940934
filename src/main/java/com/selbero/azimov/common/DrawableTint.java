/*
 * Applies a color resource as a tint to a drawable through the AndroidX compat helpers, so one
 * call works across platform versions.
 */
package com.selbero.azimov.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints drawables with a color resource.
 */
public final class DrawableTint {

    private DrawableTint() {
    }

    /**
     * Tints the drawable in place with the color resource.
     *
     * @return the tinted drawable (a wrapped copy on old platforms)
     */
    public static Drawable tint(Context context, Drawable drawable, int colorRes) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so tinting it does not recolor other
        // drawables loaded from the same resource; a null drawable already returned null above.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes));
        return wrapped;
    }
}
