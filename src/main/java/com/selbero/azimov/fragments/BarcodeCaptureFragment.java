package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pritelor.core.barcode.BarcodeGraphic;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.pritelor.core.barcode.BarcodeTrackerFactory;
import com.pritelor.core.barcode.CameraSource;
import com.pritelor.core.barcode.CameraSourcePreview;
import com.pritelor.core.barcode.GraphicOverlay;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.feedback.ToastMessage;

/**
 * Fragment that scans barcodes with the rear camera and reports a tapped
 * barcode to the listener.
 */
public class BarcodeCaptureFragment extends androidx.fragment.app.Fragment implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;
    private Switch flashSwitch;
    private BarcodeListener barcodeListener;
    private TextView noCameraText;


    private BarcodeResult lastBarcode = null;
    private PermissionRequest cameraPermission = new PermissionRequest(Manifest.permission.CAMERA);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_capture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getActivity().getWindow();
        // Keeps the screen on while scanning.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        cameraPreview = (CameraSourcePreview) view.findViewById(R.id.preview);
        noCameraText = (TextView) view.findViewById(R.id.tv_no_camera);
        flashSwitch = (Switch) view.findViewById(R.id.use_flash);
        graphicOverlay = (GraphicOverlay) view.findViewById(R.id.graphicOverlay);

        // Without permission the source is created only after the grant arrives in the result
        // callback.
        if (cameraPermission.isGranted()) {
            createCameraSource(true, false);
        } else {
            // Request code 8 must match the check in onRequestPermissionsResult.
            cameraPermission.request(R.string.error_message_camera_qr_reader, this, 8);
        }

        tapDetector = new GestureDetector(Controller.getContext(), new TapListener());
        scaleDetector = new ScaleGestureDetector(Controller.getContext(), new ScaleListener());

        view.setOnTouchListener(this);
        flashSwitch.setOnCheckedChangeListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Without permission, onResume starts nothing; the grant path starts the camera itself.
        if (cameraPermission.isGranted()) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on pause and released on destroy view, so a stopped preview can be restarted in
        // onResume.
        if (cameraPreview != null) cameraPreview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) cameraPreview.release();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 8) {
            if (cameraPermission.isGrantedResult(grantResults)) {
                Log.d("Barcode-reader", "Camera permission granted - initialize the camera source");
                // we have permission, so create the camera source
                createCameraSource(true, false);
                // The grant arrives after onResume already skipped the start, so the camera is
                // started here.
                startCamera();
            } else {
                cameraPermission.requestLegacy(getActivity(), requestCode);
            }
        }
    }

    public void setBarcodeListener(BarcodeListener barcodeListener) {
        this.barcodeListener = barcodeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.equals(flashSwitch) && cameraSource != null) {
            // Torch on when checked, off otherwise; ignored when no camera source exists.
            cameraSource.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Both detectors must see every event, so neither call is short-circuited.
        boolean scaleHandled = scaleDetector.onTouchEvent(event);
        boolean tapHandled = tapDetector.onTouchEvent(event);

        return scaleHandled || tapHandled;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false accumulates the scale across the gesture so onScaleEnd receives the
            // total factor.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, {@link android.view.ScaleGestureDetector#getFocusX()}
         * and {@link android.view.ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (cameraSource != null) {
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (flashSwitch != null) {
                // A double tap flips the switch, which in turn changes the flash through
                // onCheckedChanged.
                flashSwitch.setChecked(!flashSwitch.isChecked());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap reports the barcode on screen; it is handled when a barcode has been
            // seen.
            return processBarcode(lastBarcode) || super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Checks Play Services and starts the camera preview.
     */

    private void startCamera() {

        int code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Controller.getContext());
        // Any non-zero code means Play Services is not usable; its resolution dialog is shown but
        // starting continues.
        if (code != 0) {
            Dialog dlg = com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 9001);
            dlg.show();
        }

        if (cameraSource != null && cameraPermission.isGranted()) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (Exception e) {
                Log.e("Barcode-reader", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }

        if (noCameraText != null && cameraPreview != null) {
            // A null source here means creation never happened or starting failed.
            if (cameraSource == null) {

                noCameraText.setVisibility(View.VISIBLE);
                cameraPreview.setVisibility(View.GONE);
            } else {
                noCameraText.setVisibility(View.GONE);
                cameraPreview.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the camera source.
     *
     * @param autoFocus whether to use continuous autofocus
     * @param useFlash whether to turn on the torch
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = Controller.getContext();

        // A barcode detector whose results are passed through a multi-processor
        // to the tracker factory, which reports barcodes on the main thread.
        com.google.android.gms.vision.barcode.BarcodeDetector barcodeDetector =
                new com.google.android.gms.vision.barcode.BarcodeDetector.Builder(context).build();

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, new BarcodeListener() {
            @Override
            public void onBarcodeScanned(final BarcodeResult barcode) {
                // Detections arrive off the main thread; processBarcode touches the overlay and
                // listener, so it runs on the main thread.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        processBarcode(barcode);
                    }
                };
                Util.runOnMainThread(run);
            }
        });
        barcodeDetector.setProcessor(new com.google.android.gms.vision.MultiProcessor.Builder(barcodeFactory).build());

        // The detector can be incomplete while its dependencies download; the camera is still
        // built so it can start working later.
        if (!barcodeDetector.isOperational()) {
            Log.w("Barcode-reader", "Detector dependencies are not yet available.");

            MessageFactory.createToast().setTextRes(
                    R.string.barcode_detection_unsupported).setDuration(ToastMessage.Duration.LONG).show();

        }

        // Build the camera source
        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(0)
                .setPreviewSize(1600, 1600)
                .setFps(30.0f)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);

        cameraSource = builder.build();

    }

    /**
     * Process the discovered barcode
     *
     * @return true if we've had a valid barcode
     */
    private boolean processBarcode(BarcodeResult b) {
        // Only a new or tapped (null) result triggers a lookup, so the same result object is not
        // reported twice.
        if (b == null || b != lastBarcode) {
            // Take the first barcode currently shown on the overlay
            BarcodeGraphic graphic = graphicOverlay.getFirstGraphic();

            if (graphic != null) {
                com.google.android.gms.vision.barcode.Barcode barcode = graphic.getBarcode();
                if (barcode != null) {
                    lastBarcode = new BarcodeResult(barcode.rawValue);
                    // Requires setBarcodeListener to have been called; a null listener throws
                    // here.
                    barcodeListener.onBarcodeScanned(lastBarcode);
                } else {
                    Log.d("Barcode-reader", "barcode data is null");
                }
            } else {
                Log.d("Barcode-reader", "no barcode detected");
            }
        }
        // True once any barcode has been found, even if this call reported nothing new.
        return lastBarcode != null;
    }
}
