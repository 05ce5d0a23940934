/*
 * Shows a camera-based badge scanner and returns to the previous screen with either a scanned code
 * or a request for manual entry. onViewCreated clears any stored code, embeds the scanner fragment
 * supplied by ProductBase with this fragment as its listener, and wires the manual-entry button.
 * Results go back to the caller through UserPrefs keys rather than return values:
 * pref_scanner_code for a scan and badge_scanner_enter_manual for manual entry.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.R;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.util.Logger;

/**
 * Display a badge scanner and handle a scanning process
 */

public class BadgeScannerFragment extends BaseFragment implements BarcodeListener {
    /**
     * Child fragment for scanning
     */
    private androidx.fragment.app.Fragment childFragment;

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
        return inflater.inflate(R.layout.fragment_badge_scanner, container, false);
    }

    /**
     * Forwards permission results to the embedded scanner; before onViewCreated has created the
     * child, results are dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (childFragment != null) {
            childFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu without calling super, so no menu items appear while scanning.
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView ftCaption = (TextView) view.findViewById(R.id.tv_message);
        ftCaption.setText(LocalizedStrings.getQrCodeScannerInstructionalTitle());

        // manual code entry: remember the choice and go back
        view.findViewById(R.id.btn_from_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual entry stores only this flag and leaves pref_scanner_code empty, which
                // tells the caller that no scan happened.
                UserPrefs.getDefault().putBoolean("badge_scanner_enter_manual", true);
                goBack();
            }
        });

        // Clears any earlier code first, so a caller reading pref_scanner_code after returning
        // sees only a code from this scan.
        UserPrefs.getDefault().remove("pref_scanner_code");

        // add custom QR scanner as fragment
        childFragment = ProductBase.getInstance().createBarcodeScanner().createScannerFragment(this);

        final androidx.fragment.app.FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // replace rather than add keeps one scanner in the container if the view is created again.
        t.replace(R.id.fl_qr_scan, childFragment);
        t.commit();
    }

    @Override
    public void onBarcodeScanned(BarcodeResult result) {
        String code = result.getCode();
        // Empty or null codes are ignored and the scanner stays open for another try.
        if (!TextUtils.isEmpty(code)) {
            Logger.debug(this, "Scanned: " + code);
            UserPrefs.getDefault().putString("pref_scanner_code", code);
            goBack();
        }
    }
}
