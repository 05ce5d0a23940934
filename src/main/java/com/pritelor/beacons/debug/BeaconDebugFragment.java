/*
 * Shows beacon triggers in a plain scrolling text view, listening on the shared bus only between
 * onStart and onStop, so nothing arrives while the screen is hidden. Each DetailHolder posted on
 * the bus becomes one line of time, type, id and strength, placed above the earlier lines.
 */
package com.pritelor.beacons.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritelor.trigger.Trigger;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.DetailHolder;
import com.selbero.azimov.fragments.BaseFragment;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.util.Date;

/**
 * The "/beacon_debug" debug screen: lists the beacon and geofence events as they arrive while the
 * screen is shown, newest first.
 */
public class BeaconDebugFragment extends BaseFragment {

    private TextView logView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        logView = new TextView(inflater.getContext());
        // Converts 16 dp to pixels; at a density of 2.0 this gives 32 px on each side.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        logView.setPadding(padding, padding, padding, padding);
        logView.setText("Waiting for beacon events...");
        scrollView.addView(logView);
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        BusProvider.unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onBeaconEvent(DetailHolder holder) {
        final Trigger event = holder.ref;
        // Holders without a trigger, and events that arrive before the view exists, are dropped.
        if (event == null || logView == null) {
            return;
        }
        final String line = DateFormat.getTimeInstance().format(new Date(event.getTriggerTime()))
                + "  " + event.getType() + "  " + event.getId() + "  " + event.getStrength();
        // Posted to the view so the text changes on its UI thread, whatever thread the bus
        // delivered on; the new line goes in front, which keeps the newest first.
        logView.post(() -> logView.setText(line + "\n" + logView.getText()));
    }
}
