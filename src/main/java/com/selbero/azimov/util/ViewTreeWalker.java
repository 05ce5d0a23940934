/*
 * Recursive pre-order walk: the visitor sees each view before any of its children, and sees the
 * children in index order.
 */
package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Visits a view and all its descendants, depth first, parents before children.
 */
public class ViewTreeWalker {

    /** Called for each view of the tree. */
    public interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Recursion goes as deep as the view tree; a null child is skipped by the check below.
     */
    public void walk(View root, ViewVisitor visitor) {
        if (root == null) {
            return;
        }
        visitor.visit(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), visitor);
            }
        }
    }
}
