/*
 * Colours the label and value text views of a details row from two cached theme integers, then
 * gives each view the app font through TextViewUtils. The row is used only to supply the context
 * for the theme lookup, and the two lists are styled independently.
 */
package com.selbero.azimov.util;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;

import java.util.List;

/**
 * Styles the label / value text pairs of a details row with the theme's colours
 * (details_label_textColor, details_value_textColor) and the app's font.
 */
public class LabelStyler {

    private LabelStyler() {
    }

    public static void applyLabelStyles(View row, List<TextView> labels, List<TextView> values) {
        if (row == null) {
            return;
        }
        // Both colours are read from the row's context before any view is touched; a key the theme
        // lacks leaves that colour null.
        Integer labelColor = ThemeLookup.getCachedInteger(row.getContext(), "details_label_textColor", true);
        Integer valueColor = ThemeLookup.getCachedInteger(row.getContext(), "details_value_textColor", true);
        style(labels, labelColor);
        style(values, valueColor);
    }

    private static void style(List<TextView> views, Integer color) {
        if (views == null) {
            return;
        }
        for (TextView view : views) {
            if (view == null) {
                continue;
            }
            // A null colour keeps the view's current text colour, but the font is still applied to
            // it.
            if (color != null) {
                view.setTextColor(color);
            }
            TextViewUtils.applyStyle(view);
        }
    }
}
