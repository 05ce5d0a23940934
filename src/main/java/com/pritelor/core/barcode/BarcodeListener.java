/*
 * Callback that the barcode tracker calls with the text of each newly tracked barcode.
 */
package com.pritelor.core.barcode;

/**
 * Receives the barcodes a scanner reads.
 */
public interface BarcodeListener {
    void onBarcodeScanned(BarcodeResult result);
}
