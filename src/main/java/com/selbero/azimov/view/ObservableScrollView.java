package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scrollview that allows for listeners to observe when the user has scrolled
 * the view.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Listener that's called when the scroll view has been scrolled by the user.
     */
    public interface OnScrollViewListener {
        /**
         * Called when the user has scrolled the view.
         *
         * @param view       the scroll view
         * @param scrollX    the new scroll x
         * @param scrollY    the new scroll y
         * @param oldScrollX the old scroll x
         * @param oldScrollY the old scroll y
         */
        void onScrollChanged(ObservableScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Listener that's called when the change in scroll (from user) as well as the change
     * in size of the view.
     */
    public interface OnScrollChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private OnScrollViewListener scrollViewListener;
    private OnScrollChangedListener changedListener;
    private boolean userScrolling = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    /**
     * Returns true if the content of the ScrollView (with padding) is taller than the
     * viewport. (i.e., it can scroll)
     */
    public boolean isContentShorterThanView() {
        View view = getChildAt(0);
        if (view != null) {
            // Despite the name, this returns true when content plus padding is taller than the
            // viewport, for example 1200 + 16 + 16 - 800 = 432 > 0.
            int diff = (view.getHeight() + getPaddingTop() + getPaddingBottom() - getHeight());
            return diff > 0;
        }
        return false;
    }

    @Override
    public int getSolidColor() {
        // Fixed light gray used as the fading-edge color, whatever the background.
        return Color.rgb(204, 204, 204);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        // The scroll listener hears only scrolls that do not come from scrollTo; the changed
        // listener hears every scroll.
        if (this.scrollViewListener != null && userScrolling) {
            this.scrollViewListener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }

        if (this.changedListener != null) {
            this.changedListener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.changedListener != null) {
            this.changedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clearing the flag around the super call marks scrolls made from code so onScrollChanged
        // can ignore them.
        userScrolling = false;
        super.scrollTo(x, y);
        userScrolling = true;
    }

    /**
     * Set a changed listener.
     *
     * @param listener the changed listener
     */
    public void setOnChangedListener(OnScrollChangedListener listener) {
        this.changedListener = listener;
    }

    /**
     * Set a scroll view listener.
     *
     * @param scrollViewListener the listener
     */
    public void setScrollViewListener(OnScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

}
