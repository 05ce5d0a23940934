/*
 * Builds a confirmation that can't be cancelled, with its title, message and button texts taken
 * from the localized configuration strings. The download URL travels in the fragment arguments,
 * which the fragment keeps when it is recreated, and the positive button passes it on to start the
 * download.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.data.DatabaseManager;

/**
 * Asks the user whether to download the event database now over a mobile network (the database
 * manager asks, through DatabaseListener.onUrlRequired, when it is not on Wi-Fi). Downloading
 * starts the download; declining tells the host ({@link Listener}, the activity) with the
 * dialog's message.
 */
public class DownloadDialogFragment extends DialogFragment {

    private static final String ARG_URL = "url";

    /**
     * The host activity, told when the user declines the download.
     */
    public interface Listener {
        void onError(String message);
    }

    /**
     * Stores the URL in the arguments; a fragment created any other way has a null URL, and its
     * positive button then starts the download with null.
     */
    public static DownloadDialogFragment newInstance(String url) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        // Not cancelable, so back presses and outside taps can't close it, and the user has to
        // pick one of the two buttons.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(LocalizedStrings.getNetworkDownloadTitle())
                .setMessage(LocalizedStrings.getNetworkDownloadMessage())
                .setPositiveButton(LocalizedStrings.getNetworkDownloadPositiveText(),
                        (dialog, which) -> DatabaseManager.startDownload(url))
                .setNegativeButton(LocalizedStrings.getNetworkDownloadNegativeText(), (dialog, which) -> {
                    // The host is told only when the activity implements Listener; otherwise
                    // declining just closes the dialog.
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onError(LocalizedStrings.getNetworkDownloadMessage());
                    }
                })
                .create();
    }
}
