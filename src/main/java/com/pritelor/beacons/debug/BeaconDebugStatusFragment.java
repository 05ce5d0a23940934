/*
 * Shows a four-line snapshot of beacon state taken from the product's beacon component each time
 * the screen resumes; it does not update while the screen stays shown.
 */
package com.pritelor.beacons.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.beacon.BeaconDelegateManager;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.fragments.BaseFragment;
import com.selbero.azimov.util.Util;

/**
 * The "/beacon_debug_status" debug screen: whether beacons are enabled, scanning and available,
 * and whether Bluetooth is on. Read again each time the screen is shown.
 */
public class BeaconDebugStatusFragment extends BaseFragment {

    private TextView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        statusView = new TextView(inflater.getContext());
        // Converts 16 dp to pixels, for example 48 px at a density of 3.0.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        statusView.setPadding(padding, padding, padding, padding);
        scrollView.addView(statusView);
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on every resume, so a changed manager or state is picked up; the beacon
        // component must be registered with the product.
        BeaconDelegateManager beacons = ProductBase.getInstance().getComponent(BeaconComponent.class)
                .getBeaconDelegateManager();
        // Available is true only when scanning and enabled both hold and Bluetooth is on or no
        // provider has permission, so it can differ from the other lines.
        statusView.setText("Beacons enabled: " + beacons.isEnabled()
                + "\nScanning: " + beacons.isScanning()
                + "\nAvailable: " + beacons.isAvailable()
                + "\nBluetooth on: " + Util.isBluetoothEnabled());
    }
}
