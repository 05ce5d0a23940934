package com.selbero.azimov.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.DetailsFragment;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.DetailsRow;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.sections.FormDataProvider;
import com.selbero.azimov.sections.AttendeeSectionFactory;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.HashMap;
import java.util.Map;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Class for handling section management
 */
public class EditAttendeeController extends SectionManager {

    /**
     * Create the controller
     *
     * @param host    the fragment
     * @param factory the factory
     */
    public EditAttendeeController(DetailsCallbacks host, DetailProvider factory) {
        // Shares section handling with SectionManager; only the menu and the save flow are
        // specific here.
        super(host, factory);
    }

    /**
     * Confirmed cancel click
     *
     * @param dialog the dialog
     */
    private void onConfirmCancel(DialogInterface dialog, int which) {
        // Start attendee sync
        startAttendeeSync();
    }

    /**
     * On save of attendee click
     *
     * @return if click was handled
     */
    private boolean onSaveClicked(MenuItem item) {
        // Save the bio
        Util.runOnUiThread(host.getActivity(), host.getSaveRunnable());

        // Mark for update
        DetailsFragment.needsRefresh = true;

        // Query items
        queryItems();

        // Return true
        return true;
    }

    /**
     * Method used to cancel the on click
     *
     * @param item the item
     */
    private boolean onCancelClicked(MenuItem item) {
        // Generate dialog
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cancel)
                .setMessage(R.string.cancel_edit_confirm)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // Confirm cancel
                    EditAttendeeController.this.onConfirmCancel(dialog, which);

                })
                .setNegativeButton(android.R.string.no, null)
                .create().show();

        // Return true
        return true;
    }

    /**
     * Query all of the items for values and save if possible
     */
    private void queryItems() {
        // Holder of attendee data
        Map<String, String> attendeeData = new HashMap<String, String>();

        // Run through items
        for (DetailsRow section : sections) {

            // Check type also check for map providers
            if (section instanceof FormDataProvider) {

                // Collect form data
                Map<? extends String, ? extends String> data = ((FormDataProvider) section).collectFormData();
                // Later sections overwrite earlier ones on duplicate keys, and header data put in
                // after them wins over both.
                attendeeData.putAll(data);

                // Save the data to favs
                for (String key : data.keySet()) {

                    // Save to sync
                    SyncPrefs.setUserData(key, data.get(key));
                }
            }
        }

        // Add header (if available)
        if (header instanceof FormDataProvider) {
            // Get the data
            Map<? extends String, ? extends String> headerData =
                    ((FormDataProvider) header).collectFormData();

            // Add it
            attendeeData.putAll(headerData);
        }

        // Check to see if there's data or not
        if (!attendeeData.isEmpty()) {

            // Save the values
            saveValues(attendeeData);

        } else {

            // Just load
            loadUser();
        }
    }

    /**
     * Subclasses override this to supply their own rows.
     */
    @Override
    protected CursorMapper createSectionFactory() {
        // Builds attendee rows from the current user, the host and the factory provider.
        return new AttendeeSectionFactory(user, host, factoryProvider);
    }

    /**
     * Replaces any existing items with Cancel and Save only.
     */
    @Override
    public void populateMenu(Menu menu) {
        // Clear
        menu.clear();

        // Cancel
        addCancelItem(menu);


        // Save
        addSaveItem(menu);
    }

    /**
     * Save the given values
     *
     * @param values the values
     */
    protected void saveValues(Map<String, String> values) {
        // Get the progress dialog
        final DialogFragment progress = DialogController.showLoadingDialog();
        // Not cancellable, so the user cannot leave while the profile update is still running.
        progress.setCancelable(false);

        // Get the sync service
        AttendeeApi.getInstance().updateProfile(values, null, new FinishCallback() {
            // This may run off the main thread, so the dialog is dismissed and the user loaded
            // through posted tasks.
            @Override
            public void onFinish(final Boolean isSuccess) {
                // Close the dialog
                Util.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the loading dialog.
                        progress.dismiss();
                    }
                });

                // A null result unboxes with a NullPointerException; only true closes the screen.
                if (isSuccess) {
                    // Load the user
                    Util.runOnMainThread(EditAttendeeController.this::loadUser);
                } else {
                    // Toast that says it could not save
                    MessageFactory.createToast()
                            .setTextRes(R.string.attendee_saving_failed)
                            .show();
                }
            }
        });

    }

    /**
     * Add the cancel button
     *
     * @param menu the menu to fill
     */
    protected void addCancelItem(Menu menu) {
        // Cancel asks for confirmation before leaving the edit screen.
        menu.add(R.string.cancel)
                .setOnMenuItemClickListener(item -> onCancelClicked(item))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Add the save button
     */
    protected void addSaveItem(Menu menu) {
        // Saving runs the host save task and then collects the form rows.
        menu.add(R.string.save)
                .setOnMenuItemClickListener(item -> onSaveClicked(item))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    /**
     * Start an attendee sync
     */
    protected void startAttendeeSync() {
        // Update the user list
        loadUser();
    }

    /**
     * Forcibly load the user into the screen
     */
    protected void loadUser() {
        // Get manager
        FragmentManager manager = getActivity().getSupportFragmentManager();

        // Check backstack
        if (manager.getBackStackEntryCount() == 0) {

            // Kill the activity
            getActivity().finish();
        } else {

            // Go back one step
            manager.popBackStack();
        }
    }

}
