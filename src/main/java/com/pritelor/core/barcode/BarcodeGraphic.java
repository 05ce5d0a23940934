/*
 * Keeps the latest Barcode for one tracked code and draws its bounding box as a green 4-pixel
 * outline, mapped into view coordinates through the translate helpers of GraphicOverlay.Graphic.
 * updateItem stores a new barcode and asks the overlay to redraw, and draw later uses whichever
 * barcode was stored last.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws a frame around one detected barcode on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint rectPaint;
    /**
     * Volatile because updateItem writes it and draw reads it, and the two need not run on the
     * same thread; it is null until the first update.
     */
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * Shows the latest state of the barcode and redraws.
     */
    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local so the null check and the bounding box use the same barcode even
        // if updateItem replaces it during drawing.
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        RectF rect = new RectF(current.getBoundingBox());
        // Each edge is mapped on its own, so for the front camera the horizontal edges are
        // mirrored around the view's width.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);
    }
}
