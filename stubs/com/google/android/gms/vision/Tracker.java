/*
 * Stand-in for Google Play services Vision (com.google.android.gms:play-services-vision), which is not
 * served here. A plain stand-in for the camera barcode detector: it keeps the real API shape for the
 * members the app uses and does no image analysis.
 */
package com.google.android.gms.vision;

/** Follows one detected item across frames. */
public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
