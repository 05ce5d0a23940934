/*
 * Keeps the graphics now shown, together with the camera's preview size and facing, under one
 * lock, and on each draw turns the preview size into scale factors before asking each graphic to
 * draw itself. Graphics convert their preview coordinates through scaleX/Y and translateX/Y, which
 * read those factors, so positions are right only from the draw after setCameraInfo onward. Every
 * change posts an invalidate so the next frame shows it.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview that shows one graphic per detected item, scaled from
 * preview coordinates to view coordinates (mirrored for the front camera).
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object lock = new Object();
    private final List<T> graphics = new ArrayList<>();
    private int previewWidth;
    private int previewHeight;
    /**
     * Both start at 1, so graphics drawn before any camera info pass their coordinates through
     * unscaled.
     */
    private float widthScaleFactor = 1.0f;
    private float heightScaleFactor = 1.0f;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float scaleX(float horizontal) {
            return horizontal * overlay.widthScaleFactor;
        }

        public float scaleY(float vertical) {
            return vertical * overlay.heightScaleFactor;
        }

        public float translateX(float x) {
            if (overlay.facing == CameraSource.CAMERA_FACING_FRONT) {
                // Mirrors around the view's width; for example, with a factor of 2 on a 1280-wide
                // view, x=100 maps to 1280-200=1080.
                return overlay.getWidth() - scaleX(x);
            }
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * The list keeps insertion order and allows the same graphic twice; removing a graphic that is
     * not there changes nothing.
     */
    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The oldest graphic still shown, or null when there is none.
     */
    public T getFirstGraphic() {
        synchronized (lock) {
            return graphics.isEmpty() ? null : graphics.get(0);
        }
    }

    /**
     * The camera's preview size and facing, used to map graphic coordinates onto the view.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // A zero preview size, as before setCameraInfo, keeps the previous factors instead of
            // dividing by zero.
            if (previewWidth != 0 && previewHeight != 0) {
                // For example, a 1080x1440 canvas over a 768x1024 preview gives 1080/768 = 1.40625
                // and 1440/1024 = 1.40625.
                widthScaleFactor = (float) canvas.getWidth() / (float) previewWidth;
                heightScaleFactor = (float) canvas.getHeight() / (float) previewHeight;
            }
            // Drawing under the lock keeps add and remove from changing the list in the middle of
            // the loop.
            for (T graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
