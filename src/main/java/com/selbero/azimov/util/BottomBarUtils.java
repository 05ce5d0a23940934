/*
 * Finds a BottomBarView by id by searching a view's subtree, then widening the search one parent
 * at a time until the root is reached.
 */
package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewParent;

import com.selbero.azimov.view.BottomBarView;

/**
 * Finds the screen's bottom bar from a fragment's view.
 */
public class BottomBarUtils {

    private BottomBarUtils() {
    }

    /**
     * The bottom bar with the id inside the view, else in one of its parents (the bar belongs to
     * the activity's layout); null when there is none.
     */
    public static BottomBarView findBottomBar(View view, int id) {
        View current = view;
        while (current != null) {
            // findViewById covers the view and its descendants, so each step up also searches the
            // siblings' subtrees; a match of another type is ignored and the climb goes on.
            View found = current.findViewById(id);
            if (found instanceof BottomBarView) {
                return (BottomBarView) found;
            }
            ViewParent parent = current.getParent();
            // The root's parent is not a View, which ends the loop with null.
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }
}
