/*
 * Forwards the framework's size-change callback to one optional listener, so a caller can lay out
 * content that depends on this layout's width once the width is known, and again whenever it
 * changes.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when its size changes (used to lay out slider notches
 * once the width is known).
 */
public class AzimovLinearLayout extends LinearLayout {

    /**
     * Called after the layout's size has changed.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    private OnSizeChangedListener onSizeChangedListener;

    public AzimovLinearLayout(Context context) {
        super(context);
    }

    public AzimovLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AzimovLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener receives no sizes, so it must read getWidth or getHeight itself; with no
        // listener set the change is only passed to super.
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }
}
