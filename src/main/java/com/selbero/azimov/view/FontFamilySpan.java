/*
 * Applies a given Typeface to spanned text while keeping the family name of the standard
 * TypefaceSpan. The typeface is applied in both the drawing and the measuring passes, so measured
 * widths match the drawn text.
 */
package com.selbero.azimov.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Spannable to find and replace Android font family span
 * by custom font family.
 *
 */
public class FontFamilySpan extends TypefaceSpan {

    private final Typeface typeface;

    /**
     * Constructor
     *
     * @param family font family name
     * @param typeface typeface to apply
     *
     */
    public FontFamilySpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    /**
     * Styles that the previous typeface asked for but the new one lacks are faked: bold through
     * fake bold text, italic through a -0.25 skew.
     */
    private static void applyTypeface(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();

        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyTypeface(drawState, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
