/*
 * Styles a PagerSlidingTabStrip from values looked up through ThemeLookup builders with
 * Controller's context. Text colors, indicator and background colors, and tab background drawables
 * are looked up with the prefix for overrides. Indicator height, padding, text size, caps and text
 * style are read without the prefix. The two-argument form does all the work; the one-argument
 * form passes null, which becomes the empty string.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class TabStripStyler {

    /**
     * Apply styling to a tabstrip.
     * @param tabStrip The tabstrip to style.
     */
    public static void styleTabStrip(PagerSlidingTabStrip tabStrip) {
        styleTabStrip(tabStrip, null);
    }

    /**
     * Apply styling to a tabstrip from the theme, using the given prefix to look up overrides.
     * @param tabStrip The tabstrip to style.
     * @param prefix The prefix to lookup overrides in the theme.
     */
    public static void styleTabStrip(PagerSlidingTabStrip tabStrip, String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        Context context = Controller.getContext();
        // visual style
        tabStrip.setTextColor(new ColorStateList(new int[][]{
                {android.R.attr.state_selected},
                {}
        }, new int[]{
                        ThemeLookup.IntBuilder.create(context)
                                .withResId(R.color.tabpageindicator_color_selected)
                                .withPrefix(prefix)
                                .getInteger(),
                        ThemeLookup.IntBuilder.create(context)
                                .withResId(R.color.tabpageindicator_color_normal)
                                .withPrefix(prefix)
                                .getInteger(),
                }));

        tabStrip.setIndicatorHeight(ThemeLookup.FloatBuilder
                .create(context)
                .withResId(R.dimen.tabpageindicator_indicatorHeight).getInt());
        // The underline height is always set to 0 and dividers to transparent, regardless of theme
        // values.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setDividerColorResource(R.color.transparent);
        tabStrip.setTabPaddingLeftRight(ThemeLookup.FloatBuilder
                .create(context)
                .withResId(R.dimen.tabpageindicator_tab_padding).getInt());


        tabStrip.setTextSize(ThemeLookup.FloatBuilder
                .create(context)
                .withResId(R.dimen.tabpageindicator_textSize)
                .getInt());

        int textUpperCase = ThemeLookup.FloatBuilder
                .create(context)
                .withResId(R.integer.tabpageindicator_textUppercase)
                .getIntegerOrThrow();

        // Only the value 1 turns on all-caps; any other value turns it off.
        tabStrip.setAllCaps(textUpperCase == 1);

        Integer indicatorColor = ThemeLookup.IntBuilder
                .create(context)
                .withResId(R.color.tabpageindicator_underline)
                .withPrefix(prefix)
                .getInteger();
        // The indicator and background colors are applied only when the lookup returns a value;
        // otherwise this method leaves them unchanged.
        if (indicatorColor != null) {
            tabStrip.setIndicatorColor(indicatorColor);
        }
        Integer backgroundColor = ThemeLookup.IntBuilder
                .create(context)
                .withResId(R.color.tabpageindicator_bg)
                .withPrefix(prefix)
                .getInteger();
        if (backgroundColor != null) {
            tabStrip.setBackgroundColor(backgroundColor);
        }

        Integer textStyle = ThemeLookup.FloatBuilder
                .create(context)
                .withResId(R.integer.tabpageindicator_textStyle)
                .getIntegerOrThrow();
        // The style is applied only when the lookup yields a non-null value.
        if (textStyle != null) {
            tabStrip.setTextStyle(textStyle);
        }

        // state lists for the background cell
        Drawable tabBgPressedDrawable = ThemeLookup.DrawableBuilder
                .create(context)
                .withResId(R.color.tabpageindicator_tab_bg_pressed)
                .withPrefix(prefix)
                .getDrawable();

        Drawable tabBgSelectedDrawable = ThemeLookup.DrawableBuilder
                .create(context)
                .withResId(R.color.tabpageindicator_tab_bg_selected)
                .withPrefix(prefix)
                .getDrawable();

        Drawable tabBgNormalDrawable = ThemeLookup.DrawableBuilder
                .create(context)
                .withResId(R.color.tabpageindicator_tab_bg_normal)
                .withPrefix(prefix)
                .getDrawable();

        // Built from the same resource as the normal drawable, for the catch-all entry added last.
        Drawable tabBgDefaultDrawable = ThemeLookup.DrawableBuilder
                .create(context)
                .withResId(R.color.tabpageindicator_tab_bg_normal)
                .withPrefix(prefix)
                .getDrawable();


        // StateListDrawable uses the first entry whose states match, so pressed wins over
        // selected, and the empty state set added last acts as the fallback.
        StateListDrawable tabStateListDrawable = new StateListDrawable();
        tabStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, tabBgPressedDrawable);
        tabStateListDrawable.addState(new int[]{android.R.attr.state_selected}, tabBgSelectedDrawable);
        tabStateListDrawable.addState(new int[]{android.R.attr.state_empty}, tabBgNormalDrawable);
        tabStateListDrawable.addState(new int[]{}, tabBgDefaultDrawable);
        tabStrip.setTabBackgroundStateListDrawable(tabStateListDrawable);
    }
}
