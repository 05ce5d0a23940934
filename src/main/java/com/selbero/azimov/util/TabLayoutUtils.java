package com.selbero.azimov.util;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutUtils {

    /**
     * True when the first child, padding included, is wider than the layout
     */
    public static boolean isScrollable(TabLayout tabLayout) {
        View firstChild = tabLayout.getChildAt(0);
        // The first child is assumed to be the strip holding all tabs; with no child the layout is
        // never scrollable.
        return firstChild != null && tabLayout.getWidth() < firstChild.getWidth() + firstChild.getPaddingLeft() + firstChild.getPaddingRight();
    }

}
