package com.selbero.azimov.menu;

import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.Controller;
import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.factory.CursorMapper;
import com.selbero.azimov.factory.DefaultComponentFactory;
import com.selbero.azimov.services.LeadSyncService;

import java.util.Map;

/**
 * Override for temp attendee with no login
 */
public class EditTempAttendeeController extends EditAttendeeController {

    /**
     * Create the controller
     *
     * @param host    the host
     * @param factory the factory
     */
    public EditTempAttendeeController(DetailsCallbacks host, DetailProvider factory) {
        // Same flow as the attendee editor, for a lead with no login.
        super(host, factory);
    }

    /**
     * Temp attendees use the default row factory.
     */
    @Override
    protected CursorMapper createSectionFactory() {
        // Builds the rows without the attendee-specific section factory.
        return new DefaultComponentFactory(user, host, factoryProvider);
    }

    /**
     * Saves locally and syncs in the background instead of calling the profile API.
     */
    @Override
    protected void saveValues(Map<String, String> values) {
        // Mark as valid
        values.put("temp", "0");

        // Save lead values
        Lead.saveLead(user.getLeadId(), values, 0);

        // Start the sync it
        LeadSyncService
                .getInstance()
                .syncInBackground();

        // Load the user again
        loadUser();

    }

    /**
     * Cancelling a temp attendee also deletes its lead record.
     */
    @Override
    protected void startAttendeeSync() {
        // Will call loadUser -- this will finish the activity as well
        super.startAttendeeSync();

        // The screen is already finishing at this point, but the user field is still readable.
        if (user instanceof Lead) {
            // See if we need to delete this since we've left without filling out our info or not
            Lead temp = (Lead) user;

            // See if this is a temp user. If so -- delete it
            if (temp.isTemp()) {
                // Tombstone it
                Lead.deleteLead(Controller.getContext(), temp.getLeadId());
            }
        }

    }
}
