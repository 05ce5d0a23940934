/*
 * Shows a dialog that hosts a barcode scanner supplied by ProductBase and stores the first
 * non-empty scanned code in UserPrefs under "pref_scanner_code" before closing. The stored code is
 * removed each time the view is created, and canScan together with that stored value blocks any
 * further scans. On resume, the dialog closes straight away when the user is already logged in,
 * and it stays open for scanning only while logged out.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.app.ProductBase;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.R;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;

public class AttendeeScanCodeFragment extends DialogFragment implements BarcodeListener {

    private final static String logTag = "AttendeeScanCode_F";

    /**
     * Set to false after the first accepted code and back to true on resume while logged out.
     */
    private boolean canScan = true;
    private Fragment qrScanFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendee_scancode, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the scanner child, which handles the camera permission
        // request.
        qrScanFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // clean up existing saved codes
        UserPrefs.getDefault().remove("pref_scanner_code");

        // The scanner is created with this dialog as its listener, so results arrive in
        // onBarcodeScanned.
        qrScanFragment = ProductBase.getInstance().createBarcodeScanner().createScannerFragment(this);

        // we now show the scanner
        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        // replace means that if the view is created again, the new scanner takes the place of any
        // scanner already in the container.
        trx.replace(R.id.qr_scan, qrScanFragment);
        trx.commit();
    }

    @Override
    public void onBarcodeScanned(BarcodeResult result) {
        String code = result.getCode();

        if (TextUtils.isEmpty(code)) {
            // nothing scanned
            return;
        }

        // Both conditions must hold to drop a scan. If the stored code was removed elsewhere, a
        // new scan is accepted even after one has already been taken.
        if (!canScan && UserPrefs.getDefault().contains("pref_scanner_code")) {
            // already got one saved, drop all
            return;
        }

        Logger.debug(logTag, "scan: " + code);

        // now take action on the loaded data
        canScan = false;

        // The code is stored before dismiss, so whoever reads the preference after the dialog
        // closes finds it.
        UserPrefs.getDefault().putString("pref_scanner_code", code);

        // finish with the code
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged out means the scanner stays open and scanning is re-enabled. Logged in closes the
        // dialog at once.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            // enabled scan on next opening of the screen
            canScan = true;

            return;
        }

        dismiss();
    }
}
