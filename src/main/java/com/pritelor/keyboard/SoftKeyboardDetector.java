package com.pritelor.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports on every global layout pass whether the soft keyboard is open, judged from how much of
 * the root view the visible window frame leaves uncovered.
 */
public class SoftKeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private float density = 1;
    private SoftKeyboardListener listener;
    private View view;

    public SoftKeyboardDetector(View view, Activity activity, SoftKeyboardListener listener) {
        this.listener = listener;
        this.view = view;

        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(this);
        }
        // Density converts the hidden height from pixels to dp, so the 200dp threshold means the
        // same on every screen.
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Call when the owner goes away; clears the listener first so a layout pass racing the removal
     * reports nothing. The detector cannot be used after this, since view becomes null.
     */
    public void release() {
        listener = null;
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto != null) {
            vto.removeOnGlobalLayoutListener(this);
        }
        view = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        view.getWindowVisibleDisplayFrame(r);

        int screenHeight = view.getRootView().getHeight();
        // Root height minus visible frame height, e.g. 1920 - 1100 = 820px hidden; at density 2.75
        // that is about 298dp.
        int keypadHeight = screenHeight - (r.bottom - r.top);

        float scaledKeypadHeight = keypadHeight / density;

        boolean isOpen = false;

        // a hidden area taller than 200dp is taken as an open keyboard
        if (scaledKeypadHeight > 200) {
            // keyboard is opened
            isOpen = true;
        }
        if (listener != null) {
            listener.onToggleSoftKeyboard(isOpen);
        }
    }


    public interface SoftKeyboardListener {
        /**
         * Called on each layout pass with the current soft keyboard state.
         *
         * @param isVisible true if the soft keyboard is now visible, false otherwise.
         */
        void onToggleSoftKeyboard(boolean isVisible);
    }

}
