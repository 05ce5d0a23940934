/*
 * A foreground color span that paints text in its color's red, green and blue with a separately
 * set alpha fraction in place of the color's own alpha.
 */
package com.selbero.azimov.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Alpha color span.
 */
public class AlphaColorSpan extends ForegroundColorSpan {

    private float alpha;

    public AlphaColorSpan(int color) {
        super(color);
    }

    private int computeAlphaColor() {
        int baseColor = getForegroundColor();
        // Alpha 0.5 gives (int) 127.5 = 127; the field starts at 0, so text is fully transparent
        // until setAlpha is called.
        int alphaBlend = (int) (255 * alpha);
        return Color.argb(alphaBlend, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(computeAlphaColor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.alpha);
    }

}
