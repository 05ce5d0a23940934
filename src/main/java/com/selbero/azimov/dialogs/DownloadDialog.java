/*
 * Shows a horizontal progress bar inside an alert and moves it from the download's progress
 * callbacks, which may arrive before or after the bar exists.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DownloadProgressListener;

/**
 * Shows the progress of the event database download (DatabaseDownloadController adds it as a
 * progress listener); it closes itself on an error.
 */
public class DownloadDialog extends DialogFragment implements DownloadProgressListener {

    private ProgressBar progressBar;
    /**
     * The last reported percent, so that a bar created later, or created again, starts at the
     * current value rather than at 0.
     */
    private int percent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.downloading_new_database)
                .setView(progressBar)
                .create();
    }

    @Override
    public void onProgress(int percent) {
        this.percent = percent;
        // A callback can arrive before onCreateDialog has built the bar; the value is then only
        // stored.
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void onError(String error) {
        // Nothing happens when the fragment is not attached; the state-loss variant lets it close
        // even after the host has saved its state.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
