package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.barcode.BarcodeListener;
import com.pritelor.core.barcode.BarcodeResult;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.fragments.dialogs.ProgressDialogFragment;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.services.LeadSyncService;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment for adding leads by scanning badges
 */
public class BarcodeLeadGenFragment extends AbstractScreenFragment implements BarcodeListener {

    private static final String TAG = BarcodeLeadGenFragment.class.toString();

    // A reference to the fragment that hosts the scanner
    private androidx.fragment.app.Fragment scannerFragment;

    // @HACK: to deal with multiple scans immediately after
    // To prevent multiple firings when several MFB in a row
    // enable flag upon scan, disable when user adds or goes
    // back
    private boolean scanInProgress = false;

    // Automatic scan with additional info
    private void addScanWithInfo(HashMap<String, String> map, String code) {

        // If there is not code then we assume manual sync.
        if(TextUtils.isEmpty(code)) {
            // An empty code marks the additional info as already synced.
            map.put("additional_info_synced", "1");
        }

        // Add the lead
        addLeadFromScan(map, code);
    }

    /**
     * Shortcut to shows a badge
     * @param leadId The leadId to display
     */
    private void addLeadAttendee(final Long leadId, final boolean syncLead, final String code) {
        final ProgressDialogFragment progressDialog;
        // The lead is only synced with the server when a non-empty code is given, behind a dialog
        // the user cannot cancel.
        if (syncLead && code != null && !TextUtils.isEmpty(code)) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
            progressDialog.show(getActivity().getSupportFragmentManager(), "loading_dialog");
            // if not an attendee, try to pull down record from server here
            LeadSyncService.getInstance().syncLead(code, new FinishCallback() {
                @Override
                public void onFinish(final Boolean success) {
                    // If loading then kill it
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback may arrive off the main thread, so the dialog and back
                            // stack are handled on it.
                            progressDialog.dismiss();

                            // Dismiss fragment then show attendee for screen
                            androidx.fragment.app.FragmentActivity activity = getActivity();

                            // The activity may be gone by the time the sync finishes, so the pop
                            // is skipped then.
                            if(activity != null) {
                                activity.getSupportFragmentManager().popBackStack();
                            }

                            // The badge is shown whether or not the sync succeeded.
                            Lead.showBadge(leadId);
                        }
                    });
                }
            });
        }
        else {
            // Kill the fragment
            getActivity().getSupportFragmentManager().popBackStack();

            Lead.showBadge(leadId);
        }
    }

    /**
     * Adds a lead from the scan
     * @param map The lead info
     * @param code The code
     */
    private void addLeadFromScan(HashMap<String, String> map, String code) {
        // Look up an existing lead for the code
        long id = Lead.findIdByBadgeCode(code);

        // If the lead has already been added
        if(id > 0) {
            // An id above 0 means a lead already exists for this code, so the user is asked before
            // showing it.
            showAlreadyAddedDialog(id, true, code);
        }
        else {
            // Send analytics event
            postEvent(new AnalyticsEvent("QR Scanner", "Scan badge", code));

            // Create the lead
            id = Lead.saveLead(-1L, map, 0);

            // Add the lead
            addLeadAttendee(id, true, code);
        }
    }

    // Records a scanned badge
    private void recordScannedBadge(final Long attendeeId, final String code) {
        // Record attendee scan
        postEvent(new AnalyticsEvent("QR Scanner", "Scan attendee", attendeeId.toString()));

        // The serial is narrowed to int for the attendee record.
        EventAttendee attendee = new EventAttendee(attendeeId.intValue());
        Long leadId = Lead.createFromBadge(attendee, code);
        addLeadAttendee(leadId, true, code);
    }

    // Displays a prompt when the lead was already added
    private void showAlreadyAddedDialog(final Long leadId, final boolean syncLead, final String code) {
        AlertDialog dialog;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Add the lead attedee
                        addLeadAttendee(leadId, syncLead, code);
                        break;

                    // Declining or cancelling clears scanInProgress, so scanning resumes; accepting leaves
                    // it set until the screen pauses.
                    default:
                        // Do nothing
                        scanInProgress = false;
                }
            }
        };

        alertDialogBuilder.setMessage(R.string.lead_gen_add_already_added).setPositiveButton(android.R.string.yes, clickListener).setNegativeButton(android.R.string.no, clickListener);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                scanInProgress = false;
            }
        });

        dialog = alertDialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset scan in progress so if user goes back and forth between screens
        // camera will start working again.
        scanInProgress = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lead_gen_add, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the scanner fragment, which asks for camera access.
        scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the loader as adding a lead is on initialization
        Lead.deleteTemporary();

        // Get referenc e to the scanner fragment
        scannerFragment = ProductBase.getInstance().createBarcodeScanner().createScannerFragment(this);

        androidx.fragment.app.FragmentTransaction transction = getChildFragmentManager().beginTransaction();

        // Set up the layout
        transction.replace(R.id.qr_scan, scannerFragment);
        // The scanner fragment is committed asynchronously into the qr_scan container.
        transction.commit();

        // Set up the from QR code button
        boolean fromCodeEnabled = AppConfig.isLeadGenAddFromCodeEnabled();

        // Set up the from scratch button
        boolean fromScratchEnabled = AppConfig.isLeadGenAddFromScratchEnabled();

        // If neither button is enabled
        if(!fromCodeEnabled && !fromScratchEnabled) {
            // Hide or button
            View buttonSeparator  = view.findViewById(R.id.btns_or);
            // With both buttons disabled, only the "or" separator is hidden here.
            buttonSeparator.setVisibility(View.GONE);
        }
        //Set up from QR code button
        else {
            // Initializing button text colors from theme yml
            Integer buttonTextColor = ThemeLookup.IntBuilder.create(getContext()).withResId(R.color.add_lead_barcode_button_text).resolve();

            Button fromCodeButton = (Button) view.findViewById(R.id.btn_from_code);
            // If Qr code button is enabled
            if(fromCodeEnabled) {

                // Set button color if specified in theme.yml
                if (buttonTextColor != null)
                    fromCodeButton.setTextColor(buttonTextColor);

                fromCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss the fragment
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
            else {
                fromCodeButton.setVisibility(View.GONE);
            }

            // If from scratch button is enabled
            Button fromScratchButton = (Button) view.findViewById(R.id.btn_from_scratch);
            if(fromScratchEnabled) {
                if (buttonTextColor != null)
                    fromScratchButton.setTextColor(buttonTextColor);

                fromScratchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Send analytics event
                        postEvent(new AnalyticsEvent("QR Scanner", "Create new", null));

                        // Dismiss the fragment
                        getActivity().getSupportFragmentManager().popBackStack();

                        Lead.showBadge(-1L);
                    }
                });
            }
            else {
                fromScratchButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeResult result) {
        // @HACK
        // If scan in progress, don't continue processing
        if (scanInProgress) {
            // Drops repeat results while a scan is already being handled.
            Logger.debug(TAG, "result: abandoning scan as valid badge is found");
            return;
        }

        String text = result.getCode();

        if (!TextUtils.isEmpty(text)) {
            JSONObject barcodeConfig = AppConfig.getLeadBarcodeConfig();
            // Holds the reference to the delimiter
            String delimiter = barcodeConfig.optString("delimiter", "^");
            JSONArray keys = barcodeConfig.optJSONArray("keys");

            // Split the string by delimiter
            String[] pairs = text.split(Pattern.quote(delimiter));

            // Fields are matched to keys by position, e.g. "123^Ann Lee" with keys
            // ["badge_id","name"] gives badge_id 123 and name "Ann Lee".
            if (keys != null && keys.length() > 0 && pairs.length > 0) {
                // @HACK: to prevent multiple scanning events when MFB back to back to back
                // end arg enabled
                scanInProgress = true;

                HashMap<String, String> map = new HashMap<String, String>();

                // Build the map, ignore missing vaue
                for (int i = 0; i < pairs.length; ++i) {
                    // Pairs beyond the keys array get an empty key.
                    String key = keys.optString(i);
                    String value = pairs[i];

                    if (!TextUtils.isEmpty(value)) {
                        // Special case to handle name splitting
                        if (key.equals("name")) {
                            // The name is split at the first space only: "Ann Lee Smith" gives
                            // first_name "Ann" and last_name "Lee Smith".
                            String[] names = value.split(" ", 2);
                            map.put("first_name", names[0]);

                            if (names.length == 2) {
                                map.put("last_name", names[1]);
                            }
                        }

                        // The full value is kept under its own key as well as the split names.
                        map.put(key, value);
                    }
                }

                // Find the attendee
                String codeId = map.get("badge_id");
                Context context = getAppContext();

                long id = Lead.findIdByBadgeCode(codeId);

                if (id > 0) {
                    // Already-known badges are not synced again, so sync is off and no code is
                    // passed.
                    showAlreadyAddedDialog(id, false, null);
                } else {
                    Long serial = EventAttendee.findSerialByKey(context, codeId);

                    if (serial != null && serial > -1) {
                        // Make sure names match, to ensure it's a valid attendee scan, else invalid badge
                        EventAttendee firstAttendee = new EventAttendee(serial.intValue());
                        String badgeName = firstAttendee.getFullName();
                        String scannedBadgeName = map.get("name");
                        // A name mismatch means the scanned badge is treated as a new lead rather
                        // than as this attendee.
                        if (!badgeName.equalsIgnoreCase(scannedBadgeName)) {
                            Logger.debug(TAG, "Names don't match. Badge name=" + scannedBadgeName + ". Attendee name=" + badgeName);
                            // Not an attendee, automatically add
                            addLeadFromScan(map, codeId);
                        } else {
                            recordScannedBadge(serial, codeId);
                        }
                    } else {
                        // Add automatically
                        addScanWithInfo(map, codeId);
                    }
                }
            }
        }
    }
}
