/*
 * Holds one immutable snapshot of a toolbar's colours and background, built either directly or
 * from a BaseToolbarStyle through from.
 */
package com.pritelor.core.activity.theme;

import android.graphics.drawable.Drawable;

/**
 * The resolved toolbar theme handed to the theming callbacks.
 */
public final class ThemeConfig {

    /**
     * Boxed so that no colour can be told apart from any real colour value, whereas the text
     * colour is always a plain int.
     */
    private final Integer toolbarColor;
    private final int toolbarTextColor;
    private final Drawable toolbarBackground;

    public ThemeConfig(Integer toolbarColor, int toolbarTextColor, Drawable toolbarBackground) {
        this.toolbarColor = toolbarColor;
        this.toolbarTextColor = toolbarTextColor;
        this.toolbarBackground = toolbarBackground;
    }

    /**
     * Reads the style's three getters once; the colours are copied as values, while the drawable
     * is the same object the style returns.
     */
    public static ThemeConfig from(BaseToolbarStyle style) {
        return new ThemeConfig(style.getToolbarColor(), style.getToolbarTextColor(),
                style.getToolbarBackground());
    }

    /**
     * Null when no toolbar colour is set.
     */
    public Integer getToolbarColor() {
        return toolbarColor;
    }

    public int getToolbarTextColor() {
        return toolbarTextColor;
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }
}
