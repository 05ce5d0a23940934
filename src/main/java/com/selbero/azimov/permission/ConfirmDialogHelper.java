/*
 * Shows a bottom alert with a message in the fragment's alert holder and reports confirmation
 * through a callback. Only a positive action is attached, so the callback runs only when the user
 * confirms, and always with true.
 */
package com.selbero.azimov.permission;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.BottomAlert;

/**
 * Confirmation dialog
 */
public class ConfirmDialogHelper {

    /**
     * Receives true from the positive action; this helper passes no other value.
     */
    public interface ConfirmCallback {
        void onConfirmed(boolean isConfirmed);
    }

    /**
     * Show the confirmation dialog
     *
     * @param message message
     * @param frag    fragment
     */
    public void showConfirmDialog(String message, Fragment frag, final ConfirmCallback callback) {
        BottomAlert.create(ViewUtils.findBottomAlertHolder(frag.getView()), message, frag.getActivity())
                .setPositiveAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onConfirmed(true);
                    }
                })
                .show();
    }

}
