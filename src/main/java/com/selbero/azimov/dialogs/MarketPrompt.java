/*
 * Builds a yes/no dialog around a localized rating question: OK records a preference flag and then
 * opens the app's store listing, while cancel only closes.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.util.Util;

/**
 * Asks the user to rate the app in the store. Opening the store is remembered
 * ("market_opened"), so the prompt is not offered again afterwards (see Util.getMarketPrompt).
 */
public class MarketPrompt extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(LocalizedStrings.getRateThisAppQuestion())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The flag is written before the store is opened, so it is set even if opening
                    // the listing fails; the key has to match the one Util.getMarketPrompt reads.
                    UserPrefs.getDefault().putBoolean("market_opened", true);
                    Util.openStoreListing(requireActivity(), getString(R.string.app_name));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
