/*
 * Draws a horizontal track with two round thumbs and lets the user drag them to pick a sub-range
 * of a fixed numeric interval. Thumb positions are kept as fractions in 0..1, with min never above
 * max. The getters map these fractions back into the value type T through the absolute bounds, and
 * the setters map values in. ACTION_DOWN picks a thumb, each later event moves it through
 * trackTouchEvent, and the listener is told on release, and during the drag too when
 * notifyWhileDragging is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * A seek bar with two thumbs that selects a range between an absolute minimum and maximum.
 *
 * @param <T> the number type of the values (Integer, Long, Double, ...)
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Told when the selected range changes.
     */
    public interface OnRangeChangeListener<T> {
        /**
         * @param finalValue true when the change is final (the thumb was released), false while
         *                   dragging
         */
        void onRangeChanged(T minValue, T maxValue, boolean finalValue);
    }

    private enum Thumb { MIN, MAX }

    /**
     * Kept in their original type so normalizedToValue can choose the type it returns; the double
     * copies below do all the arithmetic.
     */
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    private final double absoluteMinPrim;
    private final double absoluteMaxPrim;

    /** Normalized (0..1) thumb positions. */
    private double normalizedMinValue = 0d;
    /**
     * Setters and drag code keep 0 <= normalizedMinValue <= normalizedMaxValue <= 1.
     */
    private double normalizedMaxValue = 1d;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    /**
     * Equal to the thumb radius, so a thumb at fraction 0 or 1 is still drawn fully inside the
     * view.
     */
    private final float padding;

    /**
     * Null while no drag is in progress. onDraw also reads it to fill the held thumb darker.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMinPrim = absoluteMinValue.doubleValue();
        this.absoluteMaxPrim = absoluteMaxValue.doubleValue();

        float density = context.getResources().getDisplayMetrics().density;
        // Pixel sizes: at density 2 the thumb radius is 24 px and the track is 8 px high.
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        padding = thumbRadius;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // A zero-width interval has no fraction to compute, so the thumb is pinned to the start
        // instead of dividing by zero.
        if (absoluteMaxPrim - absoluteMinPrim == 0) {
            normalizedMinValue = 0d;
        } else {
            // Clamped to the max thumb, then into 0..1, and no listener callback is made. With
            // bounds 0..100 and the max thumb at 0.5, setting 80 yields 0.5, so to move both
            // thumbs upward past each other, set the max first.
            normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(valueToNormalized(value), normalizedMaxValue)));
        }
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        if (absoluteMaxPrim - absoluteMinPrim == 0) {
            normalizedMaxValue = 1d;
        } else {
            // Mirror of the min setter: raised to at least the min thumb, then clamped into 0..1.
            // To lower both, set the min first.
            normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue)));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A touch away from both thumbs starts no drag and goes to the default View
                    // handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once a thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Applies the press position at once, so a press slightly off the thumb centre
                // makes the thumb jump under the finger.
                trackTouchEvent(event);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging && listener != null) {
                        // Updates during the drag are flagged false; the final callback comes on
                        // ACTION_UP.
                        listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue(), false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    // The release position is applied before the final callback, so the reported
                    // values include the last movement.
                    trackTouchEvent(event);
                    setPressed(false);
                    pressedThumb = null;
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue(), true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the position reached so far but sends no final
                // callback.
                setPressed(false);
                pressedThumb = null;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (Thumb.MIN == pressedThumb) {
            // Each thumb is clamped against the other, so the thumbs can meet but never cross.
            // screenToNormalized already keeps the value within 0..1.
            normalizedMinValue = Math.max(0d, Math.min(value, normalizedMaxValue));
        } else if (Thumb.MAX == pressedThumb) {
            normalizedMaxValue = Math.min(1d, Math.max(value, normalizedMinValue));
        }
        invalidate();
    }

    private Thumb evalPressedThumb(float touchX) {
        // A touch counts for a thumb within 1.5 radii of its centre, e.g. 36 px either side at a
        // radius of 24 px.
        boolean minPressed = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbRadius * 1.5f;
        boolean maxPressed = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbRadius * 1.5f;
        if (minPressed && maxPressed) {
            // both thumbs under the finger: take the one that can move towards the touch
            return touchX / getWidth() > 0.5f ? Thumb.MIN : Thumb.MAX;
        } else if (minPressed) {
            return Thumb.MIN;
        } else if (maxPressed) {
            return Thumb.MAX;
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar falls back to 200 px. Otherwise it takes the full
        // offered size, even under AT_MOST.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The height is the thumb diameter plus 8 dp, capped by any offered limit. A radius of 24
        // px at density 2 gives 48 + 16 = 64 px.
        int height = (int) (thumbRadius * 2 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;

        // The shared paint is left in STROKE style by the end of the previous draw, so fill has to
        // be restored first.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(padding, centerY - lineHeight / 2, getWidth() - padding, centerY + lineHeight / 2, paint);

        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setColor(0xFF33B5E5);
        // The highlighted segment between the thumbs is painted over the gray track.
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // Thumbs are filled first, dark gray while held, then outlined in gray in stroke style
        // below.
        paint.setColor(pressedThumb == Thumb.MIN ? Color.DKGRAY : Color.WHITE);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        paint.setColor(pressedThumb == Thumb.MAX ? Color.DKGRAY : Color.WHITE);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear mapping back into the absolute range. Bounds 10..20 and fraction 0.25 give 12.5,
        // which the Integer branch rounds to 13.
        double v = absoluteMinPrim + normalized * (absoluteMaxPrim - absoluteMinPrim);
        // round to the precision of the value type
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(v));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        } else if (absoluteMinValue instanceof BigDecimal) {
            return (T) BigDecimal.valueOf(v);
        }
        // Any other Number type is returned as a Double.
        return (T) Double.valueOf(v);
    }

    private double valueToNormalized(T value) {
        if (absoluteMaxPrim - absoluteMinPrim == 0) {
            return 0d;
        }
        // A value of 15 within 10..20 gives 0.5. Values outside the bounds give fractions below 0
        // or above 1, which the setters clamp.
        return (value.doubleValue() - absoluteMinPrim) / (absoluteMaxPrim - absoluteMinPrim);
    }

    private float normalizedToScreen(double normalized) {
        // Fraction 0 maps to x = padding and 1 to width minus padding, so thumb centres stay one
        // radius from the edges.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float screenX) {
        int width = getWidth();
        // Before layout, or when the view is too narrow for a track, every touch maps to 0.
        if (width <= 2 * padding) {
            return 0d;
        }
        // Inverse of normalizedToScreen, clamped so touches beyond either end of the track stick
        // to that end.
        double result = (screenX - padding) / (width - 2 * padding);
        return Math.min(1d, Math.max(0d, result));
    }
}
