/*
 * Shows a ProgressDialog whose message and style can come from the fragment arguments, falling
 * back to a loading string and a spinner. onCreate marks the instance as retained, and
 * onDestroyView's check depends on that flag.
 */
package com.selbero.azimov.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.annotation.SourceAnnotation;

public class ProgressDialogFragment extends DialogFragment {
    private CharSequence getMessage() {
        CharSequence    message = getString(R.string.loading);
        Bundle          args = getArguments();

        if (args != null) {
            String argumentMessage = args.getString("message");
            // TextUtils.isEmpty treats null and "" alike, so either one keeps the default loading
            // message.
            if (!TextUtils.isEmpty(argumentMessage)) {
                return argumentMessage;
            }
        }

        return message;
    }

    /**
     * Clears the dismiss message of a retained instance's dialog, so destroying its view does not
     * dismiss and remove the fragment.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what makes the check in onDestroyView apply.
        setRetainInstance(true);
    }

    private ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new dialog is built each time the fragment creates one; the field holds the latest.
        progressDialog = new ProgressDialog(getActivity());
        // The style is read as an int stored under the SourceAnnotation class name as key; when
        // that key is absent, the spinner style is used.
        int style = (getArguments() != null && getArguments().containsKey(SourceAnnotation.class.getName()))?getArguments().getInt(SourceAnnotation.class.getName()):
                ProgressDialog.STYLE_SPINNER;
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(getMessage());
        return progressDialog;
    }
}
