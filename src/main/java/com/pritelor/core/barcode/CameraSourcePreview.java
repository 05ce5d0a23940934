/*
 * Hosts a SurfaceView for the camera preview and starts the CameraSource only once start has been
 * asked for and the surface exists. Whichever of start, surfaceCreated or onLayout comes last does
 * the actual start. After starting, it passes the preview size and camera facing to the overlay,
 * clears old graphics and lays out again so the surface takes the camera's aspect ratio.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.pritelor.core.util.Logger;

import java.io.IOException;

/**
 * Shows the camera preview of a CameraSource; the camera starts once both a start request and
 * the preview surface are there, and the overlay is told the preview size.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * The overlay is stored even when the source is null, and a null source stops the previous one
     * before it is dropped.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            // The request stays pending until the surface exists; startIfReady clears it once the
            // camera is running.
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                if (size != null) {
                    overlay.setCameraInfo(size.getWidth(), size.getHeight(), cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            // Cleared so that later layout passes, which call startIfReady again, do not restart
            // the camera.
            startRequested = false;
            // Needed because the preview size only becomes known now, and onLayout uses it to size
            // the surface.
            requestLayout();
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | RuntimeException e) {
                Logger.logError(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag is cleared here; the camera is not stopped.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * The preview fills the view's width and keeps the camera's aspect ratio.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int layoutWidth = right - left;
        int layoutHeight = bottom - top;
        // Without a preview size, the children fill the whole view.
        int childHeight = layoutHeight;
        if (cameraSource != null && cameraSource.getPreviewSize() != null) {
            Size size = cameraSource.getPreviewSize();
            // the camera delivers landscape frames; the preview is shown in portrait
            childHeight = (int) ((float) layoutWidth * size.getWidth() / size.getHeight());
        }
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, layoutWidth, childHeight);
        }
        try {
            startIfReady();
        } catch (IOException | RuntimeException e) {
            Logger.logError(TAG, "Could not start camera source.", e);
        }
    }
}
