/*
 * Lets callers get a scanner screen without depending on the fragment class that implements it.
 */
package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

/**
 * Makes the camera scanner screen that reports barcodes to a listener.
 */
public interface BarcodeScanner {
    Fragment createScannerFragment(BarcodeListener listener);
}
