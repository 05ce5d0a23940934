/*
 * Builds the rationale alert from arguments made with RationaleArgs.Builder, plus a permission
 * added by the caller. On confirmation it requests that one permission through ActivityCompat, so
 * the result goes to the activity's permission callback under the fragment's target request code.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Explains why a permission is needed ({@link RationaleArgs}). The positive button asks for the
 * permission again with the dialog's target request code; the negative button just closes it.
 */
public class PermissionRationaleDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final String permission = args.getString(RationaleArgs.ARG_PERMISSION);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString(RationaleArgs.ARG_MESSAGE));
        // The positive button is always there; without a set id, its label is the platform OK
        // string.
        builder.setPositiveButton(args.getInt(RationaleArgs.ARG_POSITIVE, android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is requested when no permission was put in the arguments or when
                        // the fragment has left its activity.
                        if (permission != null && getActivity() != null) {
                            // The target request code is the one the caller set with
                            // setTargetFragment, and 0 if none was set.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission},
                                    getTargetRequestCode());
                        }
                    }
                });
        if (args.getInt(RationaleArgs.ARG_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(RationaleArgs.ARG_NEGATIVE), null);
        }
        return builder.create();
    }
}
