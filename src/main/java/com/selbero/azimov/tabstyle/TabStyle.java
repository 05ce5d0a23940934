package com.selbero.azimov.tabstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;

/*
Class used to render a tab inside a viewpager indicator
*/
public class TabStyle {
    //Theming context
    private final Context context = Controller.getContext();

    /**
     * Read once at construction, so theme changes after that are not seen.
     */
    private final boolean UPPERCASE;

    private ColorStateList textColors;

    // Constructor
    public TabStyle() {
        // ColorStateList takes the first matching state set. Because of that, selected wins over
        // pressed, and the empty set must stay last as the fallback.
        super();

        // Color constants, these are dynamically resolved from the theme
        initTextColors();

        // Get styling from theming
        UPPERCASE = ThemeLookup.FloatBuilder.create(context).withResId(R.integer.sliding_tab_day_selector_textUppercase).getInteger() == 1;
    }

    //Pull from the theme the text colour codes
    private void initTextColors() {
        // The order here must match the colors array index by index: 0 selected, 1 pressed, 2
        // normal.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{},
        };

        int checkedColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.sliding_tab_item_font_color_checked).getColor();
        int pressedColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.sliding_tab_item_font_color_pressed).getColor();
        int normalColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.sliding_tab_item_font_color_normal).getColor();

        int[] colors = new int[]{
                checkedColor,
                pressedColor,
                normalColor
        };
        // Built once and shared by every TextView this instance styles.
        this.textColors = new ColorStateList(states, colors);
    }

    /*
    Apply the appropriate text size to the view
     */
    public void applyTextSize(int resId, TextView view) {
        float size = ThemeLookup.FloatBuilder.create(context).withResId(resId).getDimension();
        // setTextSize(float) treats the value as sp. A resolved dimension that is already in
        // pixels would therefore be scaled again.
        view.setTextSize(size);
    }

    /*
    Apply the appropriate background according to the state of the view
     */
    public void applyBackground(View titleView) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable matches states in the order they were added, so pressed takes priority
        // over selected here. This is the opposite of the text color order.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                ThemeLookup.getDrawable("sliding_tab_item_bg_color_pressed", true));
        drawable.addState(new int[]{android.R.attr.state_selected},
                ThemeLookup.getDrawable("sliding_tab_item_bg_color_checked", true));
        drawable.addState(new int[]{},
                ThemeLookup.getDrawable("sliding_tab_item_bg_color_normal", true));

        // Because the empty state set above already matches every state, this entry is never
        // reached.
        drawable.addState(new int[]{android.R.attr.state_empty},
                ThemeLookup.getDrawable("sliding_tab_item_bg_color_normal", true));

        ResourceHelper.setBackground(titleView, drawable);
    }

    /*
    Apply the text colour correspondent to the view state
     */
    public void applyTextColor(TextView view) {
        view.setTextColor(textColors);
    }

    public boolean isUppercase() {
        return UPPERCASE;
    }
}
