/*
 * Opens the camera that faces the configured way and sets its preview size and frame rate to the
 * supported values nearest the requested ones. It then feeds every preview frame to the detector
 * as an NV21 Frame with a running id. Settings come from the Builder, which fills in one instance
 * before build returns it, and they are read only when start opens the camera. All camera access
 * goes through cameraLock, so start, stop, release, setFlashMode and zoom do not interleave.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Size;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera and hands each preview frame to a detector. The camera is opened by
 * start and freed by stop; release also frees the detector.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private final Object cameraLock = new Object();
    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    /**
     * These are wishes rather than settings: openCamera picks the nearest supported size and frame
     * rate, so the camera may run at other values.
     */
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * Null means the camera keeps its default; a mode the camera does not list as supported is
     * skipped without any error.
     */
    private String focusMode;
    private String flashMode;

    private Camera camera;
    /**
     * Null until a camera has been opened with a known size list; CameraSourcePreview reads it for
     * layout, and deliverFrame uses it to describe each frame.
     */
    private Size previewSize;
    /**
     * Grows by one for each delivered frame and is never reset, so ids keep rising across stop and
     * start.
     */
    private int frameId;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Opens the camera and starts the preview on the surface; does nothing when already started.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            // A second start while the camera is open keeps the current camera and ignores the new
            // surface.
            if (camera != null) {
                return this;
            }
            // If openCamera throws, camera stays null, so a later start tries again.
            camera = openCamera();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        }
        return this;
    }

    public void stop() {
        synchronized (cameraLock) {
            if (camera != null) {
                camera.stopPreview();
                // The callback is cleared before release so that no more frames reach deliverFrame
                // and the detector once the camera is gone.
                camera.setPreviewCallback(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException ignored) {
                    // the camera is released below either way
                }
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        synchronized (cameraLock) {
            // stop takes the same lock again, which Java's reentrant monitors allow, and the
            // detector is released only after the camera has stopped sending frames.
            stop();
            detector.release();
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Sets the flash mode when the camera supports it.
     *
     * @return whether it was set
     */
    public boolean setFlashMode(String mode) {
        synchronized (cameraLock) {
            // Without an open camera nothing is applied or remembered, so a flash mode wanted
            // before start has to go through Builder.setFlashMode.
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    // Remembered so that openCamera applies the same mode if the camera is opened
                    // again after stop.
                    flashMode = mode;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Zooms in (scale above 1) or out (below 1) by one step.
     *
     * @return the new zoom value, 0 when the camera cannot zoom
     */
    public int zoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            int zoom = parameters.getZoom();
            // Each call moves one zoom step, however far scale is from 1. For example, at zoom 10
            // with a maximum of 10, scale 1.5 leaves it at 10, and a scale of exactly 1 writes
            // back the current value unchanged.
            if (scale > 1) {
                zoom = Math.min(maxZoom, zoom + 1);
            } else if (scale < 1) {
                zoom = Math.max(0, zoom - 1);
            }
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
            return zoom;
        }
    }

    private Camera openCamera() throws IOException {
        // A facing with no matching camera gives -1, which becomes an IOException here that start
        // passes on to its caller.
        int cameraId = findCamera(facing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera newCamera = Camera.open(cameraId);
        if (newCamera == null) {
            throw new IOException("Could not open camera.");
        }

        Camera.Parameters parameters = newCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            // Kept only when a size was chosen; with no size list the field keeps its earlier
            // value, which is null on a first open.
            previewSize = new Size(size.width, size.height);
        }
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // NV21 is set explicitly because deliverFrame labels every buffer as NV21 without
        // checking.
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        newCamera.setParameters(parameters);

        newCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                deliverFrame(data);
            }
        });
        return newCamera;
    }

    private void deliverFrame(byte[] data) {
        // Read once into a local so that width and height come from the same size; frames that
        // arrive before a size is known are dropped.
        Size size = previewSize;
        if (data == null || size == null) {
            return;
        }
        // The byte array is wrapped, not copied, and the frame is stamped with elapsedRealtime and
        // always given rotation 0.
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.getWidth(), size.getHeight(), ImageFormat.NV21)
                .setId(frameId++)
                .setTimestampMillis(SystemClock.elapsedRealtime())
                .setRotation(0)
                .build();
        detector.receiveFrame(frame);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported size closest to the requested one.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The distance is the sum of the width and height gaps. With the default 1024x768
                // request, 1280x720 scores 256+48=304 and beats 800x600 at 224+168=392. On a tie
                // the earlier size wins, and an empty list gives null.
                int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
                if (diff < minDiff) {
                    best = size;
                    minDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * The supported frame rate range closest to the requested rate.
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        // Camera frame rate ranges are in thousandths of a frame per second, so 30 fps becomes
        // 30000.
        int desired = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                // Both ends count: for 30000, the range 30000-30000 scores 0, 15000-30000 scores
                // 15000 and 7000-30000 scores 23000.
                int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    best = range;
                    minDiff = diff;
                }
            }
        }
        return best;
    }

    /**
     * Fills in the CameraSource it created up front, and build hands back that same object, so
     * setter calls after build still change it until the next start.
     */
    public static class Builder {
        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            // Rejects a missing context or detector when building starts rather than when frames
            // arrive, since release and deliverFrame use the detector without checking it.
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            cameraSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public Builder setFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }
}
