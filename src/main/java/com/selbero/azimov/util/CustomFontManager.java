/*
 * Loads the theme's "custom_font" file once, when the singleton is first created, and applies that
 * typeface to views and spans. A missing or unloadable font leaves the typeface null, and every
 * method then keeps the system typeface. The font is read only in the constructor and the instance
 * is never reset, so a later change to the theme value does not reach an existing instance.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.selbero.azimov.data.ThemeLookup;

/**
 * Applies the app's custom typeface (theme string "custom_font": a font file in assets/fonts/,
 * e.g. "Lato.ttf") to text views. Without one the system typeface stays.
 */
public class CustomFontManager {

    private static CustomFontManager instance;

    /**
     * Null when no font is set or loading failed.
     */
    private final Typeface typeface;

    private CustomFontManager(Context context) {
        Typeface loaded = null;
        String font = ThemeLookup.getStringValue("custom_font", false);
        if (!TextUtils.isEmpty(font)) {
            try {
                loaded = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            } catch (RuntimeException e) {
                // A bad font file is logged and treated as no font, so construction still
                // succeeds.
                Logger.error("CustomFontManager", "cannot load font " + font, e);
            }
        }
        typeface = loaded;
    }

    public static synchronized CustomFontManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept where available, so the singleton does not hold on
            // to an activity.
            instance = new CustomFontManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * The text in the custom typeface (when there is one) and the given style (Typeface.BOLD ...),
     * e.g. for an action bar title.
     */
    public SpannableStringBuilder createStyledText(CharSequence text, int style) {
        SpannableStringBuilder styled = new SpannableStringBuilder(text);
        int end = styled.length();
        if (typeface != null) {
            final Typeface face = typeface;
            // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly the text present now; characters inserted at
            // either end later are not styled.
            styled.setSpan(new MetricAffectingSpan() {
                @Override
                public void updateMeasureState(TextPaint paint) {
                    // The same typeface is set for measuring and for drawing, so the text's width
                    // is computed with the glyphs that are drawn; Typeface.create derives the bold
                    // or italic variant from the custom face.
                    paint.setTypeface(Typeface.create(face, style));
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setTypeface(Typeface.create(face, style));
                }
            }, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (style != Typeface.NORMAL) {
            // Without a custom font only a non-normal style needs a span; Typeface.NORMAL text is
            // returned without any span.
            styled.setSpan(new StyleSpan(style), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    /** Sets the custom typeface on the view, keeping the view's current style (bold, italic). */
    public void applyFont(TextView view) {
        if (view == null || typeface == null) {
            return;
        }
        Typeface current = view.getTypeface();
        // A view without a typeface is set to NORMAL style.
        view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
    }

    /** Sets the custom typeface (or the system one) with the given style (Typeface.BOLD ...). */
    public void applyFontStyle(TextView view, int style) {
        if (view == null) {
            return;
        }
        // Without a custom font the view's current typeface is reused, so only the style changes.
        view.setTypeface(typeface != null ? typeface : view.getTypeface(), style);
    }
}
