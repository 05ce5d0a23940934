/*
 * Every call builds a new BarcodeCaptureFragment and hands it the listener before returning it, so
 * each fragment reports to the listener it was created with.
 */
package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.BarcodeCaptureFragment;

/**
 * The default scanner: the camera capture fragment, reporting to the given listener.
 */
public class BarcodeScannerImpl implements BarcodeScanner {

    @Override
    public Fragment createScannerFragment(BarcodeListener listener) {
        BarcodeCaptureFragment fragment = new BarcodeCaptureFragment();
        fragment.setBarcodeListener(listener);
        return fragment;
    }
}
