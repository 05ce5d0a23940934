/*
 * Turns on manual profile editing through two event settings, logs in, and opens the user's own
 * profile and then its editor from /my_profile. It replaces the last name in the field found by
 * its current text, saves, and reopens /my_profile to read the new full name. The field lookup
 * flattens the top window's view tree into a list and takes the first shown EditText whose text
 * equals the given one.
 */
package com.selbero.azimov.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.AppDriver;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Profile edit: once the event enables manual profile editing, /my_profile's header opens the
 * user's own profile, whose Edit opens the editor; a changed name is saved (profile_update, whose
 * changelist updates the app's attendee list) and /my_profile shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aChangedNameIsSaved() {
        app.launch(DualPanelActivity.class);
        // Both settings are set before login, so they are in force when the profile screens read
        // them.
        app.setEventSetting("CONFIG_attendees_enable_profile_editing", "true");
        app.setEventSetting("CONFIG_import_profile_sources", "manual");
        LoginTest.login(app, "ada.keller@example.org", "demo2026");
        app.open("/my_profile");
        // The header shows the user's full name, which is how the tap finds it.
        app.tap("Ada Keller");
        app.tap(LocalizedStrings.getEditButtonText());

        // The last name has its own field, found by its current value; after the edit the full
        // name reads with the new last name.
        EditText lastName = field("Keller");
        lastName.setText("Keller-Brandt");
        app.tap(RuntimeEnvironment.getApplication().getString(R.string.save));
        // Reopened after saving so the header is read again from the app's data.
        app.open("/my_profile");
        String profile = app.screenText();
        assertTrue(profile, profile.contains("Ada Keller-Brandt"));
    }

    /** The shown text field holding the given text. */
    private EditText field(String text) {
        for (View view : views(app.top().getWindow().getDecorView())) {
            // An exact match on the whole text, so a field holding "Keller-Brandt" would not match
            // "Keller".
            if (view instanceof EditText && view.isShown() && text.equals(((EditText) view).getText().toString())) {
                return (EditText) view;
            }
        }
        // Fails with the screen text, so the message shows what was on screen when no field
        // matched.
        throw new AssertionError("no field holds \"" + text + "\"\n" + app.screenText());
    }

    /**
     * Each view comes before its descendants; hidden views are included, so callers filter them
     * with isShown.
     */
    private static java.util.List<View> views(View view) {
        java.util.List<View> all = new java.util.ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
