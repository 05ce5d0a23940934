package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selbero.azimov.util.Util;

/**
 * A simple scroll view that has a max height set, similar to max lines.
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * The max. height that is set, or -1 if not applied
     */
    private int maxHeight = -1;

    public MaxHeightScrollView(final Context context) {
        super(context);
    }

    public MaxHeightScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    public MaxHeightScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int newHeightMeasureSpec;

        // If we have a max height set, constrain to that.
        if (maxHeight > -1) {
            // AT_MOST caps the height while letting shorter content measure smaller; the parent's
            // own height spec is ignored in this case.
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } else {
            newHeightMeasureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * Set the max height.
     */
    public void setMaxHeight(final int maxHeight) {
        // The argument is converted to pixels by Util.toDimensionPx before being stored, so the
        // stored value is in pixels.
        this.maxHeight = Util.toDimensionPx(maxHeight);
    }

}
