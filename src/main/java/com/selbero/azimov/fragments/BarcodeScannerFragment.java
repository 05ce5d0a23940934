/*
 * Scans a barcode with an embedded scanner fragment and goes back once a code arrives, storing it
 * under the pref_scanner_code key in UserPrefs. The overlay message is read from the fragment's
 * navigation, so a "navigation" argument must be present before the view is created. Repeated
 * reads of the same code are filtered using the last accepted code and its time.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.R;
import com.selbero.azimov.data.UserPrefs;

import java.util.Date;

/**
 * Fragment that will scan a BarCode using the device camera
 */
public class BarcodeScannerFragment extends BaseFragment implements BarcodeListener {
    /**
     * Time and value of the last accepted code; handleScannedCode uses both to drop repeats.
     */
    private Date lastScanTime;
    private String lastCode;

    /**
     * Example with a repeat delay of 1000 ms: code A at t=0 is stored; A again at t=800 has delta
     * 800 ≤ 1000 and is dropped; A at t=1200, or a different code B at any time, is stored. The
     * first scan, and any null code, skip the check.
     */
    private void handleScannedCode(String code) {
        // ignore the same code scanned again within the repeat delay
        if (code != null && lastScanTime != null &&
                TextUtils.equals(lastCode, code)) {

            final java.util.Date now = new Date();

            final long delta = now.getTime() - lastScanTime.getTime();
            if (delta <= AppConfig.getBarcodeScannerRepeatDelayMilliseconds())
                return;
        }

        lastCode = code;
        lastScanTime = new Date();

        UserPrefs.getDefault().putString("pref_scanner_code", code);
        goBack();
    }

    /**
     * Does nothing when the fragment is detached and getActivity() returns null.
     */
    private void goBack() {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null)
            activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.barcode_scanner_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looks the child up in its container at call time instead of keeping a field; if the
        // container is empty, the result is dropped.
        androidx.fragment.app.Fragment fragment = getChildFragmentManager().findFragmentById(R.id.barcode_scanner_container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ensure it is clear
        UserPrefs.getDefault().remove("pref_scanner_code");

        ((TextView) view.findViewById(R.id.barcode_scanner_overlay_message)).setText(this.getNavigation().getMessage());

        // add custom QR scanner as fragment
        final androidx.fragment.app.Fragment childFragment = ProductBase.getInstance().createBarcodeScanner().createScannerFragment(this);

        final androidx.fragment.app.FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // replace rather than add keeps a single scanner in the container when the view is created
        // again.
        t.replace(R.id.barcode_scanner_container, childFragment);
        t.commit();
    }

    @Override
    public void onBarcodeScanned(BarcodeResult result) {
        handleScannedCode(result.getCode());
    }
}
