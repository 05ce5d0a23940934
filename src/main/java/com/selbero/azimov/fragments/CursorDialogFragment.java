/*
 * Shows a dialog that lists the map regions from MapRegion's cursor by their name column; picking
 * a row sends a local broadcast carrying that row's _id as the region serial.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.R;
import com.selbero.azimov.data.MapRegion;

/**
 * The map region picker of the map screen: lists the map regions and, for the one picked, tells
 * the map screen (its REFRESH_DATA_INTENT broadcast with EXTRA_MAP_REGION_SERIAL) to show it.
 */
public class CursorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Cursor regions = MapRegion.getMapRegionsCursor();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.maps);
        // Without a cursor, the dialog shows only its title.
        if (regions != null) {
            builder.setCursor(regions, (dialog, which) -> {
                // which is the row position, so the cursor is moved there before _id is read; a
                // failed move sends nothing.
                if (regions.moveToPosition(which)) {
                    // The action string must match the one the receiving screen registers for, or
                    // the broadcast goes unheard.
                    Intent intent = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
                    intent.putExtra("EXTRA_MAP_REGION_SERIAL", regions.getLong(regions.getColumnIndexOrThrow("_id")));
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
                }
            }, "name");
        }
        return builder.create();
    }
}
