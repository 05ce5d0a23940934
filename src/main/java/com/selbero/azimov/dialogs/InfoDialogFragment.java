/*
 * Shows a two-entry chooser. On a pick, it fills the configured tell-a-friend texts through
 * ShareHelper.replaceTokens and hands them to the email or SMS share helper.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.InfoConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ShareHelper;

/**
 * "Tell a friend" (About screen): lets the user pick how to pass the event's tell-a-friend text on,
 * by email (with the configured subject) or by text message.
 */
public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of these entries fixes the index passed to onClick: 0 is email and 1 is text
        // message.
        CharSequence[] items = {getString(R.string.email), getString(R.string.text_message)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tell_a_friend)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The body is filled at the moment of the pick and serves both channels;
                        // only email also gets a subject, filled the same way.
                        String body = ShareHelper.replaceTokens(InfoConfig.tellAFriendBody());
                        if (which == 0) {
                            ShareHelper.shareByEmail(requireActivity(),
                                    ShareHelper.replaceTokens(InfoConfig.tellAFriendSubject()), body);
                        } else {
                            // Any index other than 0 goes to SMS.
                            ShareHelper.shareBySms(requireActivity(), body);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
