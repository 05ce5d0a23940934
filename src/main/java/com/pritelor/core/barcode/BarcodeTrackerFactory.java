/*
 * Plugs into a MultiProcessor so that each barcode the detector starts tracking gets its own
 * tracker and BarcodeGraphic on the shared overlay. The tracker adds the graphic and reports the
 * raw value when tracking starts, and refreshes the graphic on each update. It takes the graphic
 * off while the barcode is missing, puts it back when the barcode reappears, and removes it when
 * tracking ends. The listener hears about a barcode once per tracker, not on every frame.
 */
package com.pritelor.core.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes one tracker per detected barcode: it shows the barcode on the overlay while it is in
 * view and reports each new barcode to the listener.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private final BarcodeListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, BarcodeListener listener) {
        this.graphicOverlay = graphicOverlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // A fresh graphic is made on every call, so trackers never share one.
        return new BarcodeGraphicTracker(graphicOverlay, new BarcodeGraphic(graphicOverlay), listener);
    }

    private static class BarcodeGraphicTracker extends Tracker<Barcode> {
        private final GraphicOverlay<BarcodeGraphic> overlay;
        private final BarcodeGraphic graphic;
        private final BarcodeListener listener;
        /**
         * Set by onMissing so that onUpdate knows it must add the graphic back before updating it.
         */
        private boolean hidden;

        BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, BarcodeListener listener) {
            this.overlay = overlay;
            this.graphic = graphic;
            this.listener = listener;
        }

        @Override
        public void onNewItem(int id, Barcode item) {
            overlay.add(graphic);
            graphic.updateItem(item);
            if (listener != null) {
                // A null listener is allowed and only skips reporting; the graphic is still shown.
                listener.onBarcodeScanned(new BarcodeResult(item.rawValue));
            }
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            // Without this re-add, a barcode that went missing and came back would still be
            // tracked but no longer drawn.
            if (hidden) {
                overlay.add(graphic);
                hidden = false;
            }
            graphic.updateItem(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            overlay.remove(graphic);
            hidden = true;
        }

        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
    }
}
