/*
 * Stand-in for Google Play services Vision (com.google.android.gms:play-services-vision), which is not
 * served here. A plain stand-in for the camera barcode detector: it keeps the real API shape for the
 * members the app uses and does no image analysis.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

/** The barcode detector; this stand-in finds no barcodes in frames. */
public final class BarcodeDetector extends Detector<Barcode> {

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        return new SparseArray<>();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The formats are ignored in this stub; the real builder limits detection to them.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
