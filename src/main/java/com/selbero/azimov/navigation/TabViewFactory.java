/*
 * Declares how to build the view for one tab from its position, parent and pager adapter.
 */
package com.selbero.azimov.navigation;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public interface TabViewFactory {

    View createTabView(int position, ViewGroup parent, PagerAdapter indicatorAdapter);
    
}
