/*
 * Stand-in for Google Play services Vision (com.google.android.gms:play-services-vision), which is not
 * served here. A plain stand-in for the camera barcode detector: it keeps the real API shape for the
 * members the app uses and does no image analysis.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

/** One detected barcode: its text and where it is in the frame. */
public class Barcode {

    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public int format;
    public int valueFormat;
    public String rawValue;
    public String displayValue;
    public Point[] cornerPoints = new Point[0];

    public Rect getBoundingBox() {
        Rect box = new Rect();
        for (int i = 0; i < cornerPoints.length; i++) {
            Point p = cornerPoints[i];
            if (i == 0) {
                box.set(p.x, p.y, p.x, p.y);
            } else {
                box.union(p.x, p.y);
            }
        }
        return box;
    }
}
