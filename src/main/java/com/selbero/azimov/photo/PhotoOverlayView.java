/*
 * Composites a photo under an overlay bitmap into an offscreen bitmap, then draws that result
 * stretched to the view's size. setOverlay allocates the merged bitmap and its canvas at the
 * overlay's size. setPhoto and setOverlay both refit the photo and request a redraw. Drags change
 * the offsets and pinches change the scale; onDraw clamps copies of these so the photo covers the
 * whole overlay area. getMerged returns the composite as it was last drawn.
 */
package com.selbero.azimov.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PhotoOverlayView extends View {
    private Bitmap overlay;
    private Bitmap photo;
    /**
     * Offscreen target, sized like the overlay; all its pixels are written only through the canvas
     * field.
     */
    private Bitmap merged;
    private Canvas canvas;

    /**
     * Scale and offsets place the photo in overlay pixels, with (0,0) at the merged bitmap's
     * top-left.
     */
    private float scale = 1.0f;
    private float offsetX;
    private float offsetY;
    private float touchX;
    private float touchY;
    private float startLeft;
    private float startTop;
    private boolean touching = false;
    private Rect photoRect = new Rect();
    private Rect overlayRect = new Rect();

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Pinches multiply the stored scale without bounds; onDraw raises it only for drawing,
            // so the stored value can stay below the cover minimum.
            scale *= detector.getScaleFactor();
            invalidate();
            return true;
        }
    }

    private ScaleGestureDetector scaleDetector;

    public PhotoOverlayView(Context context) {
        super(context, null, 0);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    private void setRect(Rect rect, int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    public void fitImage() {
        if (overlay == null || photo == null) {
            return;
        }

        float imgw = photo.getWidth();
        float imgh = photo.getHeight();
        float ww = overlay.getWidth();
        float wh = overlay.getHeight();

        float vr = ww / imgw;
        float hr = wh / imgh;
        // Taking the larger ratio makes the photo cover both axes: a 1000x500 photo under a
        // 400x400 overlay gives ratios 0.4 and 0.8, so scale 0.8 yields 800x400 and offsetX
        // (400-800)/2 = -200.
        scale = (vr < hr) ? hr : vr;

        // center the image in the view
        offsetX = (ww - imgw * scale) / 2;
        offsetY = (wh - imgh * scale) / 2;
    }

    public Bitmap getMerged() {
        return merged;
    }

    @Override
    public void onDraw(Canvas dstCanvas) {
        if (overlay == null || photo == null) {
            return;
        }

        // Find the scale
        float localScale = scale;
        float localOffsetX = offsetX;
        float localOffsetY = offsetY;
        float imgw = photo.getWidth();
        float imgh = photo.getHeight();
        float ww = overlay.getWidth();
        float wh = overlay.getHeight();

        // Check that we scale inside the view
        if (imgw * localScale < ww || imgh * localScale < wh) {
            float vr = ww / imgw;
            float hr = wh / imgh;
            localScale = (vr < hr) ? hr : vr;
        }

        // Keep the origin within the view
        if (localOffsetX > 0) {
            localOffsetX = 0;
        }
        if (localOffsetY > 0) {
            localOffsetY = 0;
        }

        // Find the scaled end points
        float endX = localOffsetX + imgw * localScale;
        float endY = localOffsetY + imgh * localScale;

        // Keep the end points inside the view
        if (endX < ww) {
            localOffsetX += (ww-endX);
        } else {
            endX = ww;
        }

        if (endY < wh) {
            localOffsetY += (wh-endY);
        } else {
            endY = wh;
        }

        // Map the whole photo onto its scaled area
        setRect(photoRect, 0, 0, (int) imgw, (int) imgh);
        // The destination keeps the photo's scaled size; the canvas crops whatever falls outside.
        setRect(overlayRect, (int) localOffsetX, (int) localOffsetY,
                (int) (localOffsetX + imgw * localScale), (int) (localOffsetY + imgh * localScale));

        // Clear the old
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Draw the photo and overlay
        canvas.drawBitmap(photo, photoRect, overlayRect, null);
        // Drawn second so the overlay sits on top of the photo.
        canvas.drawBitmap(overlay, 0, 0, null);

        // Map the merged bitmap onto the view
        setRect(photoRect, 0, 0, canvas.getWidth(), canvas.getHeight());
        setRect(overlayRect, 0, 0, getWidth(), getHeight());

        // Draw to canvas
        dstCanvas.drawBitmap(merged, photoRect, overlayRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent mev) {
        scaleDetector.onTouchEvent(mev);

        // While pinching, drag handling is skipped so the fingers do not also pan the photo.
        if (scaleDetector.isInProgress()) {
            return true;
        }

        switch (mev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Store the touch location and current image offset
                touchX = mev.getX();
                touchY = mev.getY();
                // Moves are applied as deltas from the touch-down point to the offset saved here.
                startLeft = offsetX;
                startTop = offsetY;
                touching = true;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    offsetX = startLeft + mev.getX() - touchX;
                    offsetY = startTop + mev.getY() - touchY;
                    invalidate();
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
            // A lifted second finger also ends the drag; panning resumes only after a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touching = false;
        }

        return true;
    }

    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
        // The merged bitmap and canvas are rebuilt for each new overlay so they match its size.
        this.merged = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), overlay.getConfig());
        this.canvas = new Canvas(merged);

        fitImage();
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        fitImage();
        postInvalidate();
    }
}
