/*
 * Makes an image view's height follow its width through a width-to-height ratio. The ratio is
 * either parsed from a string or taken from the drawable's intrinsic size. Parsing stores the
 * ratio and requests a new layout, and onMeasure then prefers it over the drawable's ratio. When
 * no ratio is known or the width is unconstrained, the normal image view measurement runs.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that takes its width from the layout and sets its height from an aspect ratio:
 * a fixed ratio when one is set ("16:9"), else the ratio of its image; the height stays within
 * the max height.
 */
public class ResizableImageView extends AppCompatImageView {

    /** Fixed width:height ratio, 0 when the image's own ratio is used. */
    private float fixedRatio = 0f;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets a fixed ratio from a string "width:height" (or "width/height", or a single number);
     * a string that can't be read leaves the image's own ratio in use.
     */
    public void setFixedRatioFromString(String ratio) {
        float value = 0f;
        if (ratio != null) {
            // ':', '/' and 'x' all separate the parts, so "16:9", "16/9" and "16x9" each yield
            // about 1.778.
            String[] parts = ratio.trim().split("[:/x]");
            try {
                if (parts.length == 2) {
                    float w = Float.parseFloat(parts[0].trim());
                    float h = Float.parseFloat(parts[1].trim());
                    if (w > 0 && h > 0) {
                        value = w / h;
                    }
                } else if (parts.length == 1) {
                    // A single number is taken as the ratio itself, e.g. "1.5".
                    value = Float.parseFloat(parts[0].trim());
                }
            } catch (NumberFormatException e) {
                value = 0f;
            }
        }
        // Zero, negative and unreadable input all end as 0, which means onMeasure falls back to
        // the drawable's ratio.
        fixedRatio = value > 0 ? value : 0f;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = fixedRatio;
        if (ratio <= 0) {
            Drawable d = getDrawable();
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
                ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
            }
        }
        // An UNSPECIFIED width gives no size to derive a height from, so the default measurement
        // runs.
        if (ratio <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounded up: a width of 1000 at 16:9 gives 562.5, so the height is 563.
        int height = (int) Math.ceil(width / ratio);
        int maxHeight = getMaxHeight();
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        // An exact height from the parent wins over both the ratio and the max height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
