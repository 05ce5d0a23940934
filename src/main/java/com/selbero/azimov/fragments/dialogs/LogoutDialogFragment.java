/*
 * Confirmation dialog for logging out, driven by optional arguments: a message text, a
 * defer_navigation flag and an is_multi_event flag. Confirming logs out through AttendeeApi. In
 * multi-event mode it then opens the multi-event launcher and finishes the activity; otherwise it
 * reports true to the listener. Declining or cancelling reports false. The listener is optional,
 * and each call to it is null-checked.
 */
package com.selbero.azimov.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventLauncher;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Dialog fragment to prompt the user if they'd like to log out or not.
 */
public class LogoutDialogFragment extends DialogFragment {
    /**
     * Set through setListener and not stored in the fragment's state, so a dialog recreated by the
     * system has no listener until one is set again.
     */
    private FinishCallback listener;

    public void setListener(FinishCallback l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String messageText = getContext().getString(R.string.logout_prompt);

        final Bundle arguments = getArguments();

        if (arguments != null) {
            String argumentText = arguments.getString("message_text");
            // A null or empty "message_text" keeps the default logout prompt.
            if (argumentText != null && !argumentText.isEmpty()) {
                messageText = argumentText;
            }
        }

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.logout)
                .setMessage(messageText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {

                        // Without arguments, defer_navigation is treated as false.
                        AttendeeApi.getInstance()
                                .logoutWithFlag(getActivity(),
                                        arguments != null &&
                                                arguments.getBoolean("defer_navigation", false));

                        // In multi-event mode the listener is not called; finishing the activity
                        // takes its place.
                        if (arguments != null && arguments.getBoolean("is_multi_event", false)) {
                            // Multi event single logout
                            MultiEventLauncher.launch(getActivity());

                            // Kill the current app
                            getActivity().finish();
                        } else {
                            if (listener != null) {
                                listener.onFinish(true);
                            }
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (listener != null) {
                            listener.onFinish(false);
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or a tap outside the dialog counts as a decline and reports false, the same
        // as the negative button.
        super.onCancel(dialog);

        if (listener != null) {
            listener.onFinish(false);
        }
    }
}
